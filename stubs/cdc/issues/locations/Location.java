/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.issues.locations;

public final class Location {
    private final String path;
    private final String anchor;

    private Location(String path,
                     String anchor) {
        this.path = path;
        this.anchor = anchor;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return anchor == null ? path : path + ":" + anchor;
    }

    public static final class Builder {
        private String path;
        private String anchor;

        private Builder() {
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder anchor(String anchor) {
            this.anchor = anchor;
            return this;
        }

        public Location build() {
            return new Location(path, anchor);
        }
    }
}
