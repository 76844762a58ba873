/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.office.tables;

import java.util.ArrayList;
import java.util.List;

public class Row {
    private final List<String> values;

    public Row(List<String> values) {
        this.values = new ArrayList<>(values);
    }

    public List<String> getValues() {
        return values;
    }

    public String getValue(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public int getValueAsInteger(int index,
                                 int def) {
        final String value = getValue(index);
        return value == null || value.isEmpty() ? def : Integer.parseInt(value);
    }
}
