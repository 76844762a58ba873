/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.issues;

import cdc.issues.locations.Location;
import cdc.issues.rules.Rule;

public class Issue {
    private final Rule rule;
    private final String project;
    private final IssueSeverity severity;
    private final String description;
    private final Location location;

    protected Issue(Rule rule,
                    String project,
                    IssueSeverity severity,
                    String description,
                    Location location) {
        this.rule = rule;
        this.project = project;
        this.severity = severity;
        this.description = description;
        this.location = location;
    }

    public Rule getRule() {
        return rule;
    }

    public String getProject() {
        return project;
    }

    public IssueSeverity getSeverity() {
        return severity;
    }

    public String getDescription() {
        return description;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return severity + " " + rule + " " + project + " " + location + ": " + description;
    }
}
