/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.office.ss;

import java.util.EnumSet;
import java.util.Set;

public final class WorkbookWriterFeatures {
    public enum Feature {
        AUTO_FILTER_COLUMNS,
        FREEZE_HEADER
    }

    public static final WorkbookWriterFeatures STANDARD_FAST = new WorkbookWriterFeatures(EnumSet.noneOf(Feature.class));
    public static final WorkbookWriterFeatures STANDARD_BEST = new WorkbookWriterFeatures(EnumSet.allOf(Feature.class));

    private final Set<Feature> features;

    private WorkbookWriterFeatures(Set<Feature> features) {
        this.features = features;
    }

    public boolean isEnabled(Feature feature) {
        return features.contains(feature);
    }
}
