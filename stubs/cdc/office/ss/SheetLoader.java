/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.office.ss;

import cdc.office.tables.Row;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class SheetLoader {
    /** @return The rows, each cell as its displayed text, blank ones as null. */
    public List<Row> load(File file,
                          String password,
                          int sheetIndex) throws IOException {
        final DataFormatter formatter = new DataFormatter();
        final List<Row> rows = new ArrayList<>();
        try (final Workbook workbook = WorkbookFactory.create(file,
                                                              password,
                                                              true)) {
            final Sheet sheet = workbook.getSheetAt(sheetIndex);
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                final org.apache.poi.ss.usermodel.Row row = sheet.getRow(r);
                final List<String> values = new ArrayList<>();
                for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                    final String text = formatter.formatCellValue(row.getCell(c));
                    values.add(text.isEmpty() ? null : text);
                }
                rows.add(new Row(values));
            }
        }
        return rows;
    }
}
