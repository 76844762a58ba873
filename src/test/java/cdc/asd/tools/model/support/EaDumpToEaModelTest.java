/*
 * Tests EaDumpToEaModel, which builds an EA model from table dumps, one XLSX file per table. Each
 * test starts from the same small base filled in by base, may add or rewrite rows, then calls
 * load. load writes every table into the temporary directory and runs the loader. The tests check
 * the model the loader builds and the issues it reports, in order, with their severity and
 * location. They also cover connector orientation with and without forceDirection, attribute
 * typing by name, a missing header column, and the ModelChecker results kept in the loader's
 * stats.
 */
package cdc.asd.tools.model.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdc.asd.model.ea.EaAttribute;
import cdc.asd.model.ea.EaClass;
import cdc.asd.model.ea.EaConnector;
import cdc.asd.model.ea.EaConnectorDirection;
import cdc.asd.model.ea.EaConnectorEnd;
import cdc.asd.model.ea.EaConnectorSubtype;
import cdc.asd.model.ea.EaGlobalConstraint;
import cdc.asd.model.ea.EaInterface;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaPackage;
import cdc.asd.model.ea.EaTrash;
import cdc.asd.model.ea.EaVisibility;
import cdc.asd.tools.model.support.checks.eap.EapSubstituteType;
import cdc.asd.tools.model.support.checks.models.ModelChecker;
import cdc.issues.Issue;
import cdc.issues.IssueSeverity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EaDumpToEaModelTest {
    /**
     * JUnit gives each test its own directory, so one test's files never reach another.
     */
    @TempDir
    File dir;

    /** Table name to its lines, the first one the column names, cells separated by '|'. */
    private final Map<String, List<String>> tables = new HashMap<>();

    /**
     * Runs before each test on a fresh instance, so tables always starts from this base. The base
     * holds two packages and six objects of five kinds, two attributes and five connectors.
     * Objects, attributes and connectors each get one constraint and one tag.
     */
    @BeforeEach
    void base() {
        // Root has no t_object row, and testLoad expects it under a negative id. Sub gets id 10
        // from its object row and its notes from this row.
        add("t_package",
            "Package_ID|Name|Parent_ID|Notes|ea_guid",
            "1|Root|0||G1",
            "2|Sub|1|Sub notes|G2");
        // Object_Type chooses the model class: Package, Class, Interface, Constraint (a global
        // constraint) and Note (a trash object). Abstract 1 makes A abstract.
        add("t_object",
            "Object_ID|Object_Type|Package_ID|Name|Visibility|Note|Stereotype|Author|Version|Abstract|ea_guid",
            "10|Package|1|Sub|||st|Me|1.0||G2",
            "11|Class|2|A|Public|A notes||Me||1|G11",
            "12|Class|2|B|Public|||||0|G12",
            "13|Interface|2|I|Public||||||G13",
            "14|Constraint|2|C|||||||G14",
            "15|Note|2|N|||||||G15");
        add("t_objectconstraint", "Object_ID|Constraint|ConstraintType|Notes", "11|inv|Invariant");
        add("t_objectproperties", "PropertyID|Object_ID|Property|Value|Notes", "300|11|ref|R1");
        add("t_attribute",
            "Object_ID|Name|Scope|Stereotype|LowerBound|UpperBound|Notes|ID|Pos|Classifier|Type",
            "11|x|Public||0|1||100|0|12|B",
            "11|y|||1|*||101|1||I");
        add("t_attributeconstraints", "Object_ID|AttName|Constraint|Type|Notes", "11|x|x > 0|Invariant");
        // ElementID 100 is the ID of attribute x, not of its owner.
        add("t_attributetag", "PropertyID|ElementID|Property|VALUE|NOTES", "200|100|unit|m");
        // Columns are matched by name: the ones the tests vary come first
        add("t_connector",
            "Connector_ID|Connector_Type|Direction|Start_Object_ID|End_Object_ID|SourceCard|DestCard|SourceRole|DestRole|SubType|Name|Notes"
                    + "|SourceRoleNote|SourceIsAggregate|SourceIsOrdered|SourceIsNavigable|DestRoleNote|DestIsAggregate|DestIsOrdered|DestIsNavigable",
            "1|Association|Source -> Destination|11|12|1|0..*|a|b||ab|AB notes",
            "2|Aggregation|Source -> Destination|12|11|0..*|1|parts|whole|Strong",
            "3|Generalization||12|11",
            "4|Realisation||11|13",
            "5|NoteLink||14|11");
        // ConnectorID 1 attaches this constraint to connector 1; this table spells the column
        // without an underscore.
        add("t_connectorconstraint", "ConnectorID|Constraint|ConstraintType|Notes", "1|c|Invariant");
        // Here ElementID is a connector id.
        add("t_connectortag", "PropertyID|ElementID|Property|VALUE|NOTES", "400|1|kind|k");
    }

    /**
     * Appends rows to the named table, creating it on first use, so tests can extend base tables
     * or add new ones.
     */
    private void add(String table,
                     String... lines) {
        Collections.addAll(tables.computeIfAbsent(table, k -> new ArrayList<>()), lines);
    }

    /**
     * Plain text replacement in every line of a table, header included; a table never added gives
     * a NullPointerException.
     */
    private void replace(String table,
                         String from,
                         String to) {
        tables.get(table).replaceAll(line -> line.replace(from, to));
    }

    /** Writes each table as an XLSX file (an empty cell is left blank), then loads them. */
    private EaDumpToEaModel load(boolean forceDirection) throws IOException {
        // Each table goes to its own file PUBLIC-PUBLIC-<table>.xlsx in one sheet. Line r becomes
        // sheet row r, so the header is row 0.
        for (final Map.Entry<String, List<String>> table : tables.entrySet()) {
            try (final Workbook workbook = new XSSFWorkbook();
                 final OutputStream out = new FileOutputStream(new File(dir, "PUBLIC-PUBLIC-" + table.getKey() + ".xlsx"))) {
                final Sheet sheet = workbook.createSheet();
                for (int r = 0; r < table.getValue().size(); r++) {
                    final Row row = sheet.createRow(r);
                    // split drops trailing empty strings, so a short line such as
                    // '3|Generalization||12|11' has no cells past End_Object_ID. Inner empty
                    // pieces keep their column index but get no cell.
                    final String[] cells = table.getValue().get(r).split("\\|");
                    for (int c = 0; c < cells.length; c++) {
                        if (!cells[c].isEmpty()) {
                            row.createCell(c).setCellValue(cells[c]);
                        }
                    }
                }
                workbook.write(out);
            }
        }
        // The eap file's name becomes the project of the issues, 'test.eap' in testLoad.
        final EaDumpToEaModel loader = EaDumpToEaModel.builder()
                                                      .eap(new File("test.eap"))
                                                      .dir(dir)
                                                      .forceDirection(forceDirection)
                                                      .build();
        // The model, issues and stats are read from the returned loader after this call.
        loader.load();
        return loader;
    }

    /**
     * Rule names of the collected issues in reporting order, so a test can assert the whole
     * sequence.
     */
    private static List<String> rules(EaDumpToEaModel loader) {
        return loader.getIssuesCollector()
                     .getIssues()
                     .stream()
                     .map(i -> i.getRule().getName())
                     .toList();
    }

    /**
     * Summarises an end as object name, role, cardinality and navigability, e.g. 'A a 1 false'.
     */
    private static String end(EaConnectorEnd end) {
        return end.getObject().getName() + " " + end.getRole() + " " + end.getCardinality() + " " + end.isNavigable();
    }

    @Test
    void testLoad() throws IOException {
        final EaDumpToEaModel loader = load(false);
        final EaModel model = loader.getModel();
        // Typing y by name needs the builtin package, created then
        assertEquals(List.of("Root", EaModel.BUILTIN), model.getPackages().stream().map(EaPackage::getName).toList());
        final EaPackage root = model.getPackages().get(0);
        // Root has no object row of its own and is given a negative id.
        assertTrue(root.getId() < 0);
        final EaPackage sub = (EaPackage) model.getObjectOrNull(10);
        assertSame(root, sub.getParent());
        // Notes come from the package row; stereotype, author and version come from the object row
        // with id 10.
        assertEquals("Sub notes|st|Me|1.0", sub.getNotes() + "|" + sub.getStereotype() + "|" + sub.getAuthor() + "|" + sub.getVersion());

        final EaClass a = (EaClass) model.getObjectOrNull(11);
        assertEquals("Root::Sub::A", a.getQName());
        assertEquals("A notes", a.getNotes());
        assertSame(EaVisibility.PUBLIC, a.getVisibility());
        assertTrue(a.isAbstract());
        assertInstanceOf(EaInterface.class, model.getObjectOrNull(13));
        assertInstanceOf(EaGlobalConstraint.class, model.getObjectOrNull(14));
        assertEquals("Note", ((EaTrash) model.getObjectOrNull(15)).getType());
        assertEquals("inv", a.getConstraints().get(0).getSpecification());
        // The ref property of object 11 becomes a tag of A.
        assertEquals("ref=R1", a.getTags().get(0).getName() + "=" + a.getTags().get(0).getValue());

        final EaAttribute x = a.getLocalAttribute("x");
        // Classifier 12 resolves x straight to B by id.
        assertSame(model.getObjectOrNull(12), x.getType());
        // x's bounds 0 and 1 print as 0..1.
        assertEquals("0..1|x > 0|m", x.getCardinality() + "|" + x.getConstraints().get(0).getSpecification() + "|" + x.getTags().get(0).getValue());
        final EaAttribute y = model.getAttributeOrNull(101);
        assertSame(model.getObjectOrNull(13), y.getType());
        assertEquals("1..*", y.getCardinality().toString());

        // Association, Aggregation, Generalization, Realisation and NoteLink map to these five
        // types, kept in table order.
        assertEquals("[ASSOCIATION, AGGREGATION, GENERALIZATION, IMPLEMENTATION, ANNOTATION]",
                     model.getConnectors().stream().map(EaConnector::getType).toList().toString());
        final EaConnector ab = model.getConnectorOrNull(1);
        assertEquals("ab|AB notes|c|k", ab.getName() + "|" + ab.getNotes() + "|" + ab.getConstraints().get(0).getSpecification()
                + "|" + ab.getTags().get(0).getValue());
        // 'Source -> Destination' gives FORWARD.
        assertSame(EaConnectorDirection.FORWARD, ab.getDirection());
        // No navigability cell is filled, yet the target end is navigable and the source is not.
        assertEquals("A a 1 false", end(ab.getSource()));
        assertEquals("B b 0..* true", end(ab.getTarget()));
        // SubType Strong gives STRONG.
        assertSame(EaConnectorSubtype.STRONG, model.getConnectorOrNull(2).getSubtype());
        // Generalization, Realisation and NoteLink rows keep the start object as source.
        assertSame(model.getObjectOrNull(12), model.getConnectorOrNull(3).getSource().getObject());
        assertSame(model.getObjectOrNull(13), model.getConnectorOrNull(4).getTarget().getObject());
        assertSame(model.getObjectOrNull(14), model.getConnectorOrNull(5).getSource().getObject());

        // The only issue: y typed by its name
        final Issue issue = loader.getIssuesCollector().getIssues().get(0);
        assertEquals(List.of("EapSubstituteType"), rules(loader));
        assertEquals("test.eap", issue.getProject());
        // The rule is CRITICAL by default, but this issue carries MAJOR, so the loader sets the
        // severity itself.
        assertSame(IssueSeverity.MAJOR, issue.getSeverity());
        // The location names the table and the attribute by ID, 101 being y.
        assertEquals("TABLE@t_attribute:ID@101", issue.getLocation().toString());
        // Six texts pass the extra-spaces check. testModelChecker splits the same six into 4
        // passed and 2 failed once two of them gain spaces.
        assertEquals(6, loader.getStats().getCount(ModelChecker.TEXT_MUST_NOT_HAVE_EXTRA_SPACES, true));
    }

    @Test
    void testUnknownIds() throws IOException {
        // No object has id 99, so every row pointing at it is reported and skipped.
        add("t_objectconstraint", "99|k|Invariant");
        add("t_objectproperties", "301|99|t|v");
        // Unknown owner, and a Classifier that matches no object: reported and skipped
        add("t_attribute", "99|z||||||102|2|999|Foo");
        add("t_attributeconstraints", "99|x|k|Invariant", "11|zz|k|Invariant");
        add("t_attributetag", "201|999|t|v");
        // Unknown end, class realising a class, unknown type (only logged)
        add("t_connector", "6|Association||11|99", "7|Realisation||11|12", "8|Foo||11|12");
        add("t_connectorconstraint", "99|c|Invariant");
        add("t_connectortag", "401|99|t|v");
        final EaDumpToEaModel loader = load(false);
        // The issues follow the loader's order. First come object constraints and properties, then
        // attributes: y's name substitution from the base data, then z's unknown owner. Next come
        // attribute constraints and tags, then connectors, then connector constraints and tags.
        // Connector 8's unknown type adds no issue.
        assertEquals("[EapObjectIdMustBeValid, EapObjectIdMustBeValid, EapSubstituteType, EapObjectIdMustBeValid, "
                + "EapObjectIdMustBeValid, EapAttributeNameMustBeValid, EapAttributeIdMustBeValid, EapObjectIdMustBeValid, "
                + "EapConnectorMustBeValid, EapConnectorIdMustBeValid, EapConnectorIdMustBeValid]",
                     rules(loader).toString());
        // Index 7 is connector 6, whose end 99 is unknown; its location names the row by
        // Connector_ID.
        assertEquals("TABLE@t_connector:Connector_ID=6", loader.getIssuesCollector().getIssues().get(7).getLocation().toString());
        // Nothing added
        final EaModel model = loader.getModel();
        final EaClass a = (EaClass) model.getObjectOrNull(11);
        // z was skipped, so id 102 stays free.
        assertNull(model.getAttributeOrNull(102));
        // The base counts are unchanged: one constraint and one tag on A and on x, five
        // connectors, and one constraint and one tag on connector 1. None of the rejected rows was
        // added, including connectors 6 to 8.
        assertEquals(List.of(1, 1, 1, 1, 5, 1, 1),
                     List.of(a.getConstraints().size(),
                             a.getTags().size(),
                             a.getLocalAttribute("x").getConstraints().size(),
                             a.getLocalAttribute("x").getTags().size(),
                             model.getConnectors().size(),
                             model.getConnectorOrNull(1).getConstraints().size(),
                             model.getConnectorOrNull(1).getTags().size()));
    }

    @Test
    void testOrientation() throws IOException {
        // A note link from a class to its constraint is swapped
        add("t_connector", "6|NoteLink||11|14");
        // Each pass writes the same tables into the same directory, replacing the files, so only
        // forceDirection differs.
        for (final boolean force : new boolean[] { false, true }) {
            final EaModel model = load(force).getModel();
            // An aggregation is swapped: its end (the whole) becomes its source, with its properties
            final EaConnector aggregation = model.getConnectorOrNull(2);
            // Without forcing, the swapped aggregation stays FORWARD; with forceDirection it
            // becomes BACKWARD.
            assertSame(force ? EaConnectorDirection.BACKWARD : EaConnectorDirection.FORWARD, aggregation.getDirection());
            // Roles and cardinalities move with their objects: A keeps whole and 1, B keeps parts
            // and 0..*. Navigability sits on A without forcing and on B with it.
            assertEquals("A whole 1 " + !force, end(aggregation.getSource()));
            assertEquals("B parts 0..* " + force, end(aggregation.getTarget()));

            final EaConnector link = model.getConnectorOrNull(6);
            // Row 11 to 14 is turned around, so the constraint becomes the source, as in connector
            // 5.
            assertSame(model.getObjectOrNull(14), link.getSource().getObject());
            assertSame(model.getObjectOrNull(11), link.getTarget().getObject());
        }
    }

    @Test
    void testAttributeTypes() throws IOException {
        // Another root package, holding another B
        add("t_package", "3|Other|0||G3");
        // B with id 16 in package 3 gives Other::B.
        add("t_object", "16|Class|3|B|||||||G16");
        // z creates builtin String, which is then w's only candidate; v has two B, one in A's root
        add("t_attribute", "11|z||||||102|2|0|String", "11|w||||||103|3|0|String", "11|v||||||104|4|0|B");
        final EaDumpToEaModel loader = load(false);
        final EaModel model = loader.getModel();
        // The String class is created in the builtin package, with the builtin stereotype and a
        // negative id.
        final EaClass string = (EaClass) model.getAttributeOrNull(102).getType();
        assertEquals("Builtin::String", string.getQName());
        assertEquals("builtin", string.getStereotype());
        assertTrue(string.getId() < 0);
        // w reuses the class created for z instead of creating a second String.
        assertSame(string, model.getAttributeOrNull(103).getType());
        // v gets Root::Sub::B (id 12), the B under A's root, rather than Other::B.
        assertSame(model.getObjectOrNull(12), model.getAttributeOrNull(104).getType());
        // The issues, in order, are y's substitution (MAJOR, as in testLoad), then z's creation of
        // String and z's substitution (both INFO). Next is w's substitution (INFO), and last v's
        // choice between two B (CRITICAL).
        assertEquals("[EapSubstituteType, EapCreateMissingType, EapSubstituteType, EapSubstituteType, EapSubstituteType]",
                     rules(loader).toString());
        assertEquals("[MAJOR, INFO, INFO, INFO, CRITICAL]",
                     loader.getIssuesCollector().getIssues().stream().map(Issue::getSeverity).toList().toString());
        // The CRITICAL description names the chosen type with its id and lists every candidate by
        // qualified name.
        final String description = loader.getIssuesCollector().getIssues().get(4).getDescription();
        assertTrue(description.startsWith("Used the selected type [12 Root::Sub::B]"), description);
        assertTrue(description.endsWith("Possible types:\n   Root::Sub::B\n   Other::B"), description);
    }

    @Test
    void testMissingColumn() {
        // Only the header contains '|Pos', so one column name goes while data rows keep their
        // cells; load throws naming the missing column.
        replace("t_attribute", "|Pos", "");
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> load(false));
        assertEquals("Missing header columns: [Pos]", e.getMessage());
    }

    @Test
    void testModelChecker() throws IOException {
        // A's notes gain an HTML tag and an entity, failing two notes rules at one location.
        replace("t_object", "A notes", "<b>A</b>&amp;");
        // The ref value now splits into two refs.
        replace("t_objectproperties", "R1", "R1,R2");
        // A leading space in x's unit tag value.
        replace("t_attributetag", "|m", "| m");
        // A trailing space in connector 1's notes.
        replace("t_connector", "AB notes", "AB notes ");
        final EaDumpToEaModel loader = load(false);
        // The order follows ModelChecker's walk: object notes, then object tags, then its
        // attributes, then connectors. y's base EapSubstituteType issue is filtered out.
        assertEquals(List.of("NotesMustNotHaveHtmlTags Root::Sub::A:notes",
                             "NotesMustNotHaveHtmlEntities Root::Sub::A:notes",
                             "RefTagMustHaveOneRef Root::Sub::A:ref",
                             "TextMustNotHaveExtraSpaces Root::Sub::A@x:unit",
                             "TextMustNotHaveExtraSpaces CONNECTOR@1:notes"),
                     loader.getIssuesCollector()
                           .getIssues()
                           .stream()
                           .filter(i -> i.getRule() != EapSubstituteType.RULE)
                           .map(i -> i.getRule() + " " + i.getLocation())
                           .toList());
        // Two texts fail the extra-spaces check and four pass. The lone ref tag fails the one-ref
        // rule, so no text passes it.
        assertEquals(2, loader.getStats().getCount(ModelChecker.TEXT_MUST_NOT_HAVE_EXTRA_SPACES, false));
        assertEquals(4, loader.getStats().getCount(ModelChecker.TEXT_MUST_NOT_HAVE_EXTRA_SPACES, true));
        assertEquals(0, loader.getStats().getCount(ModelChecker.REF_TAG_MUST_HAVE_ONE_REF, true));
    }
}
