/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.issues.checks;

import cdc.issues.rules.Rule;

import java.util.HashMap;
import java.util.Map;

public class CheckStats<I> {
    private final Map<Rule, int[]> counts = new HashMap<>();

    public void add(I item,
                    Rule rule,
                    boolean passed) {
        counts.computeIfAbsent(rule, r -> new int[2])[passed ? 1 : 0]++;
    }

    public int getCount(Rule rule,
                        boolean passed) {
        final int[] count = counts.get(rule);
        return count == null ? 0 : count[passed ? 1 : 0];
    }
}
