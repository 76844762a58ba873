/*
 * Holds a constraint's specification, type and notes, all fixed at construction. Types, attributes
 * and connectors each hand out a builder bound to their own constraint list, and build() appends
 * the new constraint there.
 */
package cdc.asd.model.ea;

import java.util.List;

/**
 * Constraint of a type, an attribute or a connector.
 */
public final class EaConstraint {
    private final String specification;
    private final String type;
    private final String notes;

    private EaConstraint(Builder builder) {
        this.specification = builder.specification;
        this.type = builder.type;
        this.notes = builder.notes;
    }

    public String getSpecification() {
        return specification;
    }

    public String getType() {
        return type;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Builds a constraint and adds it to its owner's constraints.
     */
    public static final class Builder {
        /**
         * This is the owner's own list, so build() changes what the owner's getConstraints() view
         * shows.
         */
        private final List<EaConstraint> constraints;
        private String specification;
        private String type;
        private String notes;

        Builder(List<EaConstraint> constraints) {
            this.constraints = constraints;
        }

        public Builder specification(String specification) {
            this.specification = specification;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder notes(String notes) {
            this.notes = notes;
            return this;
        }

        /**
         * Each call appends another constraint, even one equal to an earlier one; fields left
         * unset stay null.
         */
        public EaConstraint build() {
            final EaConstraint constraint = new EaConstraint(this);
            constraints.add(constraint);
            return constraint;
        }
    }
}
