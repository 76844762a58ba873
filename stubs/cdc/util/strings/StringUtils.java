/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.util.strings;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
