/*
 * Holds one end of a connector: the attached object, notes, role, cardinality and the navigable
 * and ordered flags. Its builder belongs to an EaConnector builder, which creates one builder per
 * end. The end is built only when the connector is constructed, since build() is package-private.
 */
package cdc.asd.model.ea;

/**
 * Source or target end of a connector.
 */
public final class EaConnectorEnd {
    private final EaObject object;
    private final String notes;
    private final String role;
    private final EaCardinality cardinality;
    private final boolean isNavigable;
    private final boolean isOrdered;

    private EaConnectorEnd(Builder builder) {
        this.object = builder.object;
        this.notes = builder.notes;
        this.role = builder.role;
        this.cardinality = builder.cardinality;
        this.isNavigable = builder.isNavigable;
        this.isOrdered = builder.isOrdered;
    }

    public EaObject getObject() {
        return object;
    }

    public String getNotes() {
        return notes;
    }

    public String getRole() {
        return role;
    }

    public EaCardinality getCardinality() {
        return cardinality;
    }

    public boolean isNavigable() {
        return isNavigable;
    }

    public boolean isOrdered() {
        return isOrdered;
    }

    /**
     * Builder of an end, that goes back to its connector builder.
     */
    public static final class Builder {
        /**
         * Target of back(), so a fluent chain can move from this end to the other end or on to
         * build().
         */
        private final EaConnector.Builder connector;
        private EaObject object;
        private String notes;
        private String role;
        private EaCardinality cardinality;
        /**
         * Both flags stay false unless they are set.
         */
        private boolean isNavigable;
        private boolean isOrdered;

        Builder(EaConnector.Builder connector) {
            this.connector = connector;
        }

        /**
         * The object may stay null; the Office export then leaves the end's cell empty.
         */
        public Builder object(EaObject object) {
            this.object = object;
            return this;
        }

        public Builder notes(String notes) {
            this.notes = notes;
            return this;
        }

        public Builder role(String role) {
            this.role = role;
            return this;
        }

        public Builder cardinality(EaCardinality cardinality) {
            this.cardinality = cardinality;
            return this;
        }

        public Builder isNavigable(boolean isNavigable) {
            this.isNavigable = isNavigable;
            return this;
        }

        public Builder isOrdered(boolean isOrdered) {
            this.isOrdered = isOrdered;
            return this;
        }

        public EaConnector.Builder back() {
            return connector;
        }

        /**
         * Called from the EaConnector constructor; each call yields a new end from the builder's
         * current fields.
         */
        EaConnectorEnd build() {
            return new EaConnectorEnd(this);
        }
    }
}
