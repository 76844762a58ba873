package cdc.asd.model.ea;

/**
 * Cardinality of an attribute or a connector end, such as "1", "0..1" or "0..*".
 */
public final class EaCardinality {
    private final String text;

    private EaCardinality(String text) {
        this.text = text;
    }

    /**
     * @param text The cardinality text.
     * @return The cardinality of {@code text}, or {@code null} when it is null or empty.
     */
    public static EaCardinality of(String text) {
        return text == null || text.isEmpty() ? null : new EaCardinality(text);
    }

    /**
     * @param lower The lower bound.
     * @param upper The upper bound.
     * @return "lower..upper", or one bound when both are equal or one is missing.
     */
    public static EaCardinality of(String lower,
                                   String upper) {
        if (lower == null || lower.isEmpty() || lower.equals(upper)) {
            return of(upper);
        } else if (upper == null || upper.isEmpty()) {
            return of(lower);
        } else {
            return of(lower + ".." + upper);
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
