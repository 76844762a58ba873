/*
 * Holds a tagged value: id, name, value and notes, fixed at construction. Objects, attributes and
 * connectors each hand out a builder bound to their own tag list, and build() appends the new tag
 * to it.
 */
package cdc.asd.model.ea;

import java.util.List;

/**
 * Tagged value of an object, an attribute or a connector.
 */
public final class EaTag {
    private final int id;
    private final String name;
    private final String value;
    private final String notes;

    private EaTag(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.value = builder.value;
        this.notes = builder.notes;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Builds a tag and adds it to its owner's tags.
     */
    public static final class Builder {
        /**
         * This is the owner's own list, so each build() shows at once through the owner's
         * read-only getTags() view.
         */
        private final List<EaTag> tags;
        private int id;
        private String name;
        private String value;
        private String notes;

        Builder(List<EaTag> tags) {
            this.tags = tags;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder notes(String notes) {
            this.notes = notes;
            return this;
        }

        /**
         * Tags are kept per owner only, with no model-wide index; a repeated id or name gives two
         * entries.
         */
        public EaTag build() {
            final EaTag tag = new EaTag(this);
            tags.add(tag);
            return tag;
        }
    }
}
