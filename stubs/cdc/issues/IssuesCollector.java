/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.issues;

import java.util.ArrayList;
import java.util.List;

public class IssuesCollector<I extends Issue> {
    private final List<I> issues = new ArrayList<>();

    public void issue(I issue) {
        issues.add(issue);
    }

    public List<I> getIssues() {
        return issues;
    }
}
