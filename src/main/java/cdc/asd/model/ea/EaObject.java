package cdc.asd.model.ea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the EA elements: packages, types, global constraints and trash items.
 */
public abstract class EaObject {
    private final EaModel model;
    private final EaPackage parent;
    private final int id;
    private final String name;
    private final String notes;
    private final String stereotype;
    private final String author;
    private final String version;
    private final List<EaTag> tags = new ArrayList<>();
    private final List<EaAttribute> attributes = new ArrayList<>();

    protected EaObject(Builder<?, ?> builder) {
        this.model = builder.model;
        this.parent = builder.parent;
        this.id = builder.id;
        this.name = builder.name;
        this.notes = builder.notes;
        this.stereotype = builder.stereotype;
        this.author = builder.author;
        this.version = builder.version;
        model.add(this);
    }

    public EaModel getModel() {
        return model;
    }

    /**
     * @return The package that holds this object, or {@code null} for a root package.
     */
    public EaPackage getParent() {
        return parent;
    }

    /**
     * @return The root package of this object, itself for a root package.
     */
    public EaPackage getRootPackage() {
        return parent == null ? (EaPackage) this : parent.getRootPackage();
    }

    /**
     * @return The names from the root package down to this object, joined with "::".
     */
    public String getQName() {
        return parent == null ? name : parent.getQName() + "::" + name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getStereotype() {
        return stereotype;
    }

    public String getAuthor() {
        return author;
    }

    public String getVersion() {
        return version;
    }

    public List<EaTag> getTags() {
        return Collections.unmodifiableList(tags);
    }

    public List<EaAttribute> getAttributes() {
        return Collections.unmodifiableList(attributes);
    }

    /**
     * @param name The attribute name.
     * @return The own attribute named {@code name}, or {@code null}.
     */
    public EaAttribute getLocalAttribute(String name) {
        for (final EaAttribute attribute : attributes) {
            if (attribute.getName() != null && attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    public EaTag.Builder tag() {
        return new EaTag.Builder(tags);
    }

    public EaAttribute.Builder attribute() {
        return new EaAttribute.Builder(this,
                                       attributes);
    }

    /**
     * Fields that every object builder shares.
     *
     * @param <B> The builder type.
     * @param <O> The built object type.
     */
    public abstract static class Builder<B extends Builder<B, O>, O extends EaObject> {
        private final EaModel model;
        private final EaPackage parent;
        private int id;
        private String name;
        private String notes;
        private String stereotype;
        private String author;
        private String version;

        protected Builder(EaModel model,
                          EaPackage parent) {
            this.model = model;
            this.parent = parent;
        }

        @SuppressWarnings("unchecked")
        protected final B self() {
            return (B) this;
        }

        public B id(int id) {
            this.id = id;
            return self();
        }

        public B name(String name) {
            this.name = name;
            return self();
        }

        public B notes(String notes) {
            this.notes = notes;
            return self();
        }

        public B stereotype(String stereotype) {
            this.stereotype = stereotype;
            return self();
        }

        public B author(String author) {
            this.author = author;
            return self();
        }

        public B version(String version) {
            this.version = version;
            return self();
        }

        public abstract O build();
    }
}
