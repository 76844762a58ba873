/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.office.ss;

public enum WorkbookKind {
    XLSX("xlsx");

    private final String extension;

    WorkbookKind(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
