/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.util.cli;

import java.util.HashSet;
import java.util.Set;

public class FeatureMask<E extends Enum<E>> {
    private final Set<E> enabled = new HashSet<>();

    public void setEnabled(E e,
                           boolean enabled) {
        if (enabled) {
            this.enabled.add(e);
        } else {
            this.enabled.remove(e);
        }
    }

    public boolean isEnabled(E e) {
        return enabled.contains(e);
    }

    public boolean contains(E e) {
        return isEnabled(e);
    }
}
