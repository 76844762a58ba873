/*
 * Builds cdc Issue objects through a fluent builder. Each setter stores one value and returns the
 * same builder. build hands the rule, project, severity, description and location to the Issue
 * constructor. When no severity was set, it uses the rule's own severity instead.
 */
package cdc.asd.tools.model.support;

import cdc.issues.Issue;
import cdc.issues.IssueSeverity;
import cdc.issues.locations.Location;
import cdc.issues.rules.Rule;

/**
 * Issue found while loading or checking an EA model.
 */
public final class EaIssue extends Issue {
    /**
     * A severity left unset is read from the rule, so build then needs a rule. ModelChecker sets
     * no severity, so its issues take its rules' MAJOR.
     */
    private EaIssue(Builder builder) {
        super(builder.rule,
              builder.project,
              builder.severity == null ? builder.rule.getSeverity() : builder.severity,
              builder.description,
              builder.location);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The severity defaults to the rule's.
     */
    public static final class Builder {
        private Rule rule;
        private String project;
        private IssueSeverity severity;
        private String description;
        private Location location;

        /**
         * Instances come only from builder(), and each call gives a new builder with every field
         * unset.
         */
        private Builder() {
        }

        public Builder rule(Rule rule) {
            this.rule = rule;
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            return this;
        }

        public Builder severity(IssueSeverity severity) {
            this.severity = severity;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        /**
         * Each call makes a new issue from the current field values, so one builder can produce
         * several issues.
         */
        public EaIssue build() {
            return new EaIssue(this);
        }
    }
}
