/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.issues.rules;

import cdc.issues.IssueSeverity;

public class Rule {
    private final String name;
    private final IssueSeverity severity;

    public Rule(String name,
                IssueSeverity severity) {
        this.name = name;
        this.severity = severity;
    }

    public String getName() {
        return name;
    }

    public IssueSeverity getSeverity() {
        return severity;
    }

    @Override
    public String toString() {
        return name;
    }
}
