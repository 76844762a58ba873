/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.util.time;

import java.util.Locale;

public class Chronometer {
    private long start = System.nanoTime();
    private long elapsed;
    private boolean running;

    public void start() {
        start = System.nanoTime();
        elapsed = 0L;
        running = true;
    }

    public void suspend() {
        if (running) {
            elapsed += System.nanoTime() - start;
            running = false;
        }
    }

    @Override
    public String toString() {
        final long nanos = running ? elapsed + System.nanoTime() - start : elapsed;
        return String.format(Locale.ENGLISH,
                             "%.3f s",
                             nanos / 1.0e9);
    }
}
