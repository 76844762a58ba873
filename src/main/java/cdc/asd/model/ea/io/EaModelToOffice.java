/*
 * Exports the model into an in-memory Apache POI workbook and writes it to one file. generate()
 * first creates the four sheets with their headers. It then walks every object depth first,
 * writing each object, its tags, its attributes and their tags, and after that walks the
 * connectors with their tags. Only then does it create the folder and write the file. addRow()
 * appends each row after the rows already in the sheet, so rows keep the order of the walks. Tags
 * from every owner share one sheet, keyed by an owner label.
 */
package cdc.asd.model.ea.io;

import cdc.asd.model.ea.EaAttribute;
import cdc.asd.model.ea.EaClass;
import cdc.asd.model.ea.EaConnector;
import cdc.asd.model.ea.EaConnectorEnd;
import cdc.asd.model.ea.EaInterface;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaObject;
import cdc.asd.model.ea.EaPackage;
import cdc.asd.model.ea.EaTag;
import cdc.asd.model.ea.EaTrash;
import cdc.office.ss.WorkbookWriterFeatures;
import cdc.office.ss.WorkbookWriterFeatures.Feature;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes an extract of an EA model to an XLSX workbook: sheets "Objects", "Attributes",
 * "Connectors" and "Tags", each a header row and then a row an item, in model order.
 */
public final class EaModelToOffice {
    private final EaModel model;
    private final File file;
    /**
     * Read only in addSheet(), where it decides on the auto filter and the frozen header.
     */
    private final WorkbookWriterFeatures features;

    public EaModelToOffice(EaModel model,
                           File file,
                           WorkbookWriterFeatures features) {
        this.model = model;
        this.file = file;
        this.features = features;
    }

    /**
     * Writes the workbook, creating its folder when missing.
     */
    public void generate() throws IOException {
        try (Workbook workbook = new XSSFWorkbook()) {
            final Sheet objects = addSheet(workbook,
                                           "Objects",
                                           "Id", "Kind", "Name", "Qualified Name", "Stereotype", "Author", "Version", "Notes");
            final Sheet attributes = addSheet(workbook,
                                              "Attributes",
                                              "Id", "Owner", "Name", "Type", "Cardinality", "Stereotype", "Notes");
            final Sheet connectors = addSheet(workbook,
                                              "Connectors",
                                              "Id", "Type", "Name", "Source", "Source Role", "Source Cardinality",
                                              "Target", "Target Role", "Target Cardinality", "Notes");
            final Sheet tags = addSheet(workbook,
                                        "Tags",
                                        "Owner", "Name", "Value", "Notes");
            // Objects come in depth-first order, so a package's row comes before the rows of its
            // children, and the tag rows follow the same order.
            for (final EaObject object : model.getAllObjects()) {
                addRow(objects,
                       object.getId(),
                       kind(object),
                       object.getName(),
                       object.getQName(),
                       object.getStereotype(),
                       object.getAuthor(),
                       object.getVersion(),
                       object.getNotes());
                addTags(tags,
                        object.getQName(),
                        object.getTags());
                // Attributes are written under their owner's qualified name, in the owner's list
                // order; a missing type gives an empty Type cell through qName().
                for (final EaAttribute attribute : object.getAttributes()) {
                    addRow(attributes,
                           attribute.getId(),
                           object.getQName(),
                           attribute.getName(),
                           qName(attribute.getType()),
                           attribute.getCardinality(),
                           attribute.getStereotype(),
                           attribute.getNotes());
                    // Attribute tags are keyed as the owner's qualified name, '@' and the
                    // attribute name, for example Root::Part@serialNumber.
                    addTags(tags,
                            object.getQName() + "@" + attribute.getName(),
                            attribute.getTags());
                }
            }
            for (final EaConnector connector : model.getConnectors()) {
                final EaConnectorEnd source = connector.getSource();
                final EaConnectorEnd target = connector.getTarget();
                // The connector type is written as its enum name, for example ASSOCIATION, and a
                // cardinality as its text, such as 0..*.
                addRow(connectors,
                       connector.getId(),
                       connector.getType(),
                       connector.getName(),
                       qName(source.getObject()),
                       source.getRole(),
                       source.getCardinality(),
                       qName(target.getObject()),
                       target.getRole(),
                       target.getCardinality(),
                       connector.getNotes());
                // Connector tags are keyed by the id as text, for example "12", because connectors
                // have no qualified name.
                addTags(tags,
                        String.valueOf(connector.getId()),
                        connector.getTags());
            }
            // The absolute form gives the file a parent even for a bare name such as out.xlsx;
            // existing folders are left as they are.
            Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            // Opened with default options, so an existing file is replaced; the outer try closes
            // the workbook after this stream is closed.
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                workbook.write(out);
            }
        }
    }

    private static String qName(EaObject object) {
        return object == null ? null : object.getQName();
    }

    /**
     * Checks run from package to trash; any other object, such as a global constraint, is reported
     * as "Constraint".
     */
    private static String kind(EaObject object) {
        if (object instanceof EaPackage) {
            return "Package";
        } else if (object instanceof EaClass) {
            return "Class";
        } else if (object instanceof EaInterface) {
            return "Interface";
        } else if (object instanceof EaTrash) {
            return ((EaTrash) object).getType();
        } else {
            return "Constraint";
        }
    }

    /**
     * Adds a sheet and its header row, filtered and frozen as the features ask.
     */
    private Sheet addSheet(Workbook workbook,
                           String name,
                           String... header) {
        final Sheet sheet = workbook.createSheet(name);
        addRow(sheet, (Object[]) header);
        if (features.isEnabled(Feature.AUTO_FILTER_COLUMNS)) {
            // Covers the header cells only, for example columns 0 to 7 for the eight Objects
            // headers.
            sheet.setAutoFilter(new CellRangeAddress(0, 0, 0, header.length - 1));
        }
        if (features.isEnabled(Feature.FREEZE_HEADER)) {
            // Freezes the first row, the header, and no columns.
            sheet.createFreezePane(0, 1);
        }
        return sheet;
    }

    private static void addTags(Sheet sheet,
                                String owner,
                                List<EaTag> tags) {
        for (final EaTag tag : tags) {
            addRow(sheet,
                   owner,
                   tag.getName(),
                   tag.getValue(),
                   tag.getNotes());
        }
    }

    /**
     * Adds a row of values: numbers as numbers, others as text, null as no cell.
     */
    private static void addRow(Sheet sheet,
                               Object... values) {
        // The new row index is the count of rows already present: 0 for the header, then 1, 2 and
        // so on. This holds because every call creates a row, even when all values are null.
        final Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        for (int i = 0; i < values.length; i++) {
            // An id of -3 becomes the numeric cell -3.0; enums, cardinalities and strings go
            // through toString().
            if (values[i] instanceof Number) {
                row.createCell(i).setCellValue(((Number) values[i]).doubleValue());
            } else if (values[i] != null) {
                row.createCell(i).setCellValue(values[i].toString());
            }
        }
    }
}
