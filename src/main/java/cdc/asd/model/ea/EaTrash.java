/*
 * Models any element that is not a package, type or global constraint and keeps its type text as
 * given. The Office export writes that text in the Kind column and leaves the cell empty when it
 * is null.
 */
package cdc.asd.model.ea;

/**
 * Element of any other EA type (Note, Boundary, ...), kept with its raw type text.
 */
public final class EaTrash extends EaObject {
    private final String type;

    private EaTrash(Builder builder) {
        super(builder);
        this.type = builder.type;
    }

    public String getType() {
        return type;
    }

    public static final class Builder extends EaObject.Builder<Builder, EaTrash> {
        private String type;

        Builder(EaPackage parent) {
            super(parent.getModel(),
                  parent);
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public EaTrash build() {
            return new EaTrash(this);
        }
    }
}
