/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.util.cli;

public enum MainResult {
    SUCCESS(0),
    ARGS_ERROR(1),
    EXECUTION_ERROR(2);

    private final int code;

    MainResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
