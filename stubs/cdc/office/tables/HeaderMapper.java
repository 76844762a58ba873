/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.office.tables;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class HeaderMapper {
    private final Set<String> missing = new LinkedHashSet<>();

    private HeaderMapper(Header mandatory,
                         Header actual) {
        missing.addAll(mandatory.getNames());
        missing.removeAll(actual.getNames());
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAllMandatoryCells() {
        return missing.isEmpty();
    }

    /** @return The mandatory names missing from the actual header, in mandatory order. */
    public Set<String> getMissingMandatoryCells() {
        return Collections.unmodifiableSet(missing);
    }

    public static final class Builder {
        private Header mandatory;
        private Header actual;

        private Builder() {
        }

        public Builder mandatory(Header mandatory) {
            this.mandatory = mandatory;
            return this;
        }

        public Builder actual(Header actual) {
            this.actual = actual;
            return this;
        }

        public HeaderMapper build() {
            return new HeaderMapper(mandatory, actual);
        }
    }
}
