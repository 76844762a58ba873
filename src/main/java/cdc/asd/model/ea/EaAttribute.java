/*
 * Holds one attribute of an EA object: id, position, name, visibility, stereotype, cardinality,
 * notes and type are fixed at build time, while tags and constraints can still grow through tag()
 * and constraint(). An attribute is made only through its nested builder, which
 * EaObject.attribute() creates with the owner and the owner's own attribute list. build() appends
 * the attribute to that list and registers it by id in the owner's model, so both the owner and
 * the model can find it.
 */
package cdc.asd.model.ea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EaAttribute {
    private final EaObject owner;
    private final int id;
    private final int pos;
    private final String name;
    private final EaVisibility visibility;
    private final String stereotype;
    private final EaCardinality cardinality;
    private final String notes;
    private final EaType type;
    /**
     * Filled by builders from tag(); getTags() returns a read-only view of this list, so tags
     * added later still show through a view taken earlier.
     */
    private final List<EaTag> tags = new ArrayList<>();
    private final List<EaConstraint> constraints = new ArrayList<>();

    private EaAttribute(Builder builder) {
        this.owner = builder.owner;
        this.id = builder.id;
        this.pos = builder.pos;
        this.name = builder.name;
        this.visibility = builder.visibility;
        this.stereotype = builder.stereotype;
        this.cardinality = builder.cardinality;
        this.notes = builder.notes;
        this.type = builder.type;
    }

    public EaObject getOwner() {
        return owner;
    }

    public int getId() {
        return id;
    }

    public int getPos() {
        return pos;
    }

    public String getName() {
        return name;
    }

    public EaVisibility getVisibility() {
        return visibility;
    }

    public String getStereotype() {
        return stereotype;
    }

    public EaCardinality getCardinality() {
        return cardinality;
    }

    public String getNotes() {
        return notes;
    }

    public EaType getType() {
        return type;
    }

    public List<EaTag> getTags() {
        return Collections.unmodifiableList(tags);
    }

    public List<EaConstraint> getConstraints() {
        return Collections.unmodifiableList(constraints);
    }

    /**
     * Each builder appends to this attribute's own tags when its build() runs; a builder that is
     * never built adds nothing.
     */
    public EaTag.Builder tag() {
        return new EaTag.Builder(tags);
    }

    public EaConstraint.Builder constraint() {
        return new EaConstraint.Builder(constraints);
    }

    /**
     * Fields left unset keep Java defaults: id and pos are 0, the others are null.
     */
    public static final class Builder {
        private final EaObject owner;
        private final List<EaAttribute> attributes;
        private int id;
        private int pos;
        private String name;
        private EaVisibility visibility;
        private String stereotype;
        private EaCardinality cardinality;
        private String notes;
        private EaType type;

        Builder(EaObject owner,
                List<EaAttribute> attributes) {
            this.owner = owner;
            this.attributes = attributes;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder pos(int pos) {
            this.pos = pos;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder visibility(EaVisibility visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder stereotype(String stereotype) {
            this.stereotype = stereotype;
            return this;
        }

        public Builder cardinality(EaCardinality cardinality) {
            this.cardinality = cardinality;
            return this;
        }

        public Builder notes(String notes) {
            this.notes = notes;
            return this;
        }

        public Builder type(EaType type) {
            this.type = type;
            return this;
        }

        /**
         * The attribute joins the owner's list first and the model's id map second. Each call adds
         * a new attribute, and a repeated id replaces the earlier entry in the model map while
         * both entries stay in the owner's list.
         */
        public EaAttribute build() {
            final EaAttribute attribute = new EaAttribute(this);
            attributes.add(attribute);
            owner.getModel().add(attribute);
            return attribute;
        }
    }
}
