/*
 * Models a connector between two objects: type, subtype, direction, name, notes, a source end and
 * a target end, plus constraints and tags added after creation. A connector comes from
 * EaModel.connector(). Its builder owns one builder per end, reached through source() and
 * target(), and each end builder's back() returns to this builder, so one chain can fill both
 * ends. build() turns both end builders into ends and registers the connector in the model's list
 * and id map.
 */
package cdc.asd.model.ea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EaConnector {
    private final int id;
    private final EaConnectorType type;
    private final EaConnectorSubtype subtype;
    private final EaConnectorDirection direction;
    private final String name;
    private final String notes;
    private final EaConnectorEnd source;
    private final EaConnectorEnd target;
    private final List<EaConstraint> constraints = new ArrayList<>();
    private final List<EaTag> tags = new ArrayList<>();

    private EaConnector(Builder builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.subtype = builder.subtype;
        this.direction = builder.direction;
        this.name = builder.name;
        this.notes = builder.notes;
        // The ends are built here, once. Changes made to the end builders after build() do not
        // reach this connector, and an end never set keeps a null object and false flags.
        this.source = builder.source.build();
        this.target = builder.target.build();
    }

    public int getId() {
        return id;
    }

    public EaConnectorType getType() {
        return type;
    }

    public EaConnectorSubtype getSubtype() {
        return subtype;
    }

    public EaConnectorDirection getDirection() {
        return direction;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public EaConnectorEnd getSource() {
        return source;
    }

    public EaConnectorEnd getTarget() {
        return target;
    }

    public List<EaConstraint> getConstraints() {
        return Collections.unmodifiableList(constraints);
    }

    public List<EaTag> getTags() {
        return Collections.unmodifiableList(tags);
    }

    public EaConstraint.Builder constraint() {
        return new EaConstraint.Builder(constraints);
    }

    public EaTag.Builder tag() {
        return new EaTag.Builder(tags);
    }

    public static final class Builder {
        private final EaModel model;
        private int id;
        private EaConnectorType type;
        private EaConnectorSubtype subtype;
        private EaConnectorDirection direction;
        private String name;
        private String notes;
        /**
         * Created together with the builder, so source() and target() always return the same end
         * builders for this connector builder.
         */
        private final EaConnectorEnd.Builder source = new EaConnectorEnd.Builder(this);
        private final EaConnectorEnd.Builder target = new EaConnectorEnd.Builder(this);

        Builder(EaModel model) {
            this.model = model;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder type(EaConnectorType type) {
            this.type = type;
            return this;
        }

        public Builder subtype(EaConnectorSubtype subtype) {
            this.subtype = subtype;
            return this;
        }

        public Builder direction(EaConnectorDirection direction) {
            this.direction = direction;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder notes(String notes) {
            this.notes = notes;
            return this;
        }

        public EaConnectorEnd.Builder source() {
            return source;
        }

        public EaConnectorEnd.Builder target() {
            return target;
        }

        /**
         * Each call makes a new connector with new ends; a repeated id replaces the earlier entry
         * in the model's id map while both stay in its connector list.
         */
        public EaConnector build() {
            final EaConnector connector = new EaConnector(this);
            model.add(connector);
            return connector;
        }
    }
}
