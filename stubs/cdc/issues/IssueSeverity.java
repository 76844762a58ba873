/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.issues;

public enum IssueSeverity {
    INFO,
    MAJOR,
    CRITICAL
}
