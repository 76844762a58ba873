/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.util.lang;

public final class Checks {
    private Checks() {
    }

    /** @throws IllegalArgumentException When false, with each {} of message replaced in turn by the next arg. */
    public static void assertTrue(boolean condition,
                                  String message,
                                  Object... args) {
        if (condition) {
            return;
        }
        final StringBuilder builder = new StringBuilder();
        int from = 0;
        for (final Object arg : args) {
            final int pos = message.indexOf("{}", from);
            if (pos < 0) {
                break;
            }
            builder.append(message.substring(from, pos))
                   .append(arg);
            from = pos + 2;
        }
        throw new IllegalArgumentException(builder.append(message.substring(from)).toString());
    }

    public static void assertFalse(boolean condition,
                                   String message,
                                   Object... args) {
        assertTrue(!condition,
                   message,
                   args);
    }
}
