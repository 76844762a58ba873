/*
 * Class type that adds only an abstract flag to EaType; the flag defaults to false, and build()
 * registers the class with its model and parent package through the EaObject constructor.
 */
package cdc.asd.model.ea;

public final class EaClass extends EaType {
    private final boolean isAbstract;

    private EaClass(Builder builder) {
        super(builder);
        this.isAbstract = builder.isAbstract;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public static final class Builder extends EaType.Builder<Builder, EaClass> {
        private boolean isAbstract;

        Builder(EaPackage parent) {
            super(parent);
        }

        public Builder isAbstract(boolean isAbstract) {
            this.isAbstract = isAbstract;
            return this;
        }

        @Override
        public EaClass build() {
            return new EaClass(this);
        }
    }
}
