/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.util.cli;

public interface OptionEnum {
    String getName();

    String getDescription();
}
