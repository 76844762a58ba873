/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.office.tables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Header {
    private final List<String> names;

    private Header(List<String> names) {
        this.names = new ArrayList<>(names);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getNames() {
        return names;
    }

    public int getMatchingIndex(String name) {
        return names.indexOf(name);
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();

        private Builder() {
        }

        public Builder names(String... names) {
            this.names.addAll(Arrays.asList(names));
            return this;
        }

        public Builder names(Row row) {
            this.names.addAll(row.getValues());
            return this;
        }

        public Header build() {
            return new Header(names);
        }
    }
}
