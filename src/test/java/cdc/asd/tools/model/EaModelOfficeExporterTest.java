/*
 * Runs the EaModelOfficeExporter command line on the test model and opens the workbook it writes
 * with Apache POI. It checks the sheet count, each sheet's header row and sample data rows. With
 * --best, every sheet gets an auto filter and frozen panes; the default gives no filter. Passing
 * both --fastest and --best must fail with code 1 before the output directory exists.
 */
package cdc.asd.tools.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EaModelOfficeExporterTest {
    /**
     * The fixed arguments name the model, the basename m and the output directory, so the workbook
     * is m-model-extract.xlsx. Extra flags are appended after them.
     */
    private static int exec(File dir,
                            String... flags) {
        final List<String> args = new ArrayList<>(List.of("--ea-model-file", "src/test/resources/model.xml",
                                                          "--basename", "m", "--output-dir", dir.getPath()));
        args.addAll(List.of(flags));
        return EaModelOfficeExporter.exec(args.toArray(String[]::new)).getCode();
    }

    /**
     * Joins a row's cells with '|', each formatted as displayed. A missing cell formats as an
     * empty string, so blank columns show as '||'.
     */
    private static String row(Workbook book,
                              String sheet,
                              int index) {
        final Row row = book.getSheet(sheet).getRow(index);
        final List<String> cells = new ArrayList<>();
        // getLastCellNum is one past the last cell index, hence the strict bound.
        for (int i = 0; i < row.getLastCellNum(); i++) {
            cells.add(new DataFormatter().formatCellValue(row.getCell(i)));
        }
        return String.join("|", cells);
    }

    @Test
    void testExtract(@TempDir File tmp) throws IOException {
        final File dir = new File(tmp, "out");
        // The out directory does not exist beforehand, so the exporter must create it for the
        // workbook to be found.
        assertEquals(0, exec(dir));
        try (Workbook book = WorkbookFactory.create(new File(dir, "m-model-extract.xlsx"))) {
            // The four sheets are Objects, Attributes, Connectors and Tags.
            assertEquals(4, book.getNumberOfSheets());
            assertEquals("Id|Kind|Name|Qualified Name|Stereotype|Author|Version|Notes",
                         row(book, "Objects", 0));
            assertEquals("Id|Owner|Name|Type|Cardinality|Stereotype|Notes",
                         row(book, "Attributes", 0));
            assertEquals("Id|Type|Name|Source|Source Role|Source Cardinality|Target|Target Role|Target Cardinality|Notes",
                         row(book, "Connectors", 0));
            assertEquals("Owner|Name|Value|Notes",
                         row(book, "Tags", 0));
            // Row 3 of Objects is the object with id 2. Its notes are exported raw, with HTML
            // tags, entities and trailing spaces intact.
            assertEquals("2|Class|Part|S3000L::Parts::Part||||A <i>part</i> &lt;b&gt; x  ",
                         row(book, "Objects", 3));
            // The attribute's type is written by qualified name, Builtin::String.
            assertEquals("1|S3000L::Parts::Part|partName|Builtin::String|1||Name of the <b>part</b>",
                         row(book, "Attributes", 1));
            // The default output has no auto filter on the first sheet.
            assertFalse(((XSSFSheet) book.getSheetAt(0)).getCTWorksheet().isSetAutoFilter());
        }
    }

    @Test
    void testBest(@TempDir File tmp) throws IOException {
        // This run writes straight into the temporary directory, which already exists.
        assertEquals(0, exec(tmp, "--best"));
        try (Workbook book = WorkbookFactory.create(new File(tmp, "m-model-extract.xlsx"))) {
            for (final Sheet sheet : book) {
                // --best applies to each sheet, not only the first.
                assertTrue(((XSSFSheet) sheet).getCTWorksheet().isSetAutoFilter());
                assertTrue(sheet.getPaneInformation().isFreezePane());
            }
        }
    }

    @Test
    void testFastestAndBest(@TempDir File tmp) {
        final File dir = new File(tmp, "out");
        // Conflicting options are rejected with code 1, and the output directory is never created.
        assertEquals(1, exec(dir, "--fastest", "--best"));
        assertFalse(dir.exists());
    }
}
