/*
 * Reads spreadsheet dumps of ten database tables and assembles them into an EaModel, then runs
 * ModelChecker over the result. load() drives a fixed sequence: the package and object tables are
 * preloaded into row lists and two id maps, packages are built parent-first, packaged items are
 * added beneath them, and the remaining tables attach constraints, tags, attributes and connectors
 * to elements already in the model. A row that points at a missing element is skipped and reported
 * to the shared IssuesCollector. An empty file, a missing mandatory column, or an undecodable
 * visibility or direction fails the whole load instead. An instance is configured once through
 * Builder, and its model, issues and stats are read after load().
 */
package cdc.asd.tools.model.support;

import cdc.asd.model.ea.EaAttribute;
import cdc.asd.model.ea.EaCardinality;
import cdc.asd.model.ea.EaClass;
import cdc.asd.model.ea.EaConnector;
import cdc.asd.model.ea.EaConnectorDirection;
import cdc.asd.model.ea.EaConnectorSubtype;
import cdc.asd.model.ea.EaConnectorType;
import cdc.asd.model.ea.EaGlobalConstraint;
import cdc.asd.model.ea.EaInterface;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaObject;
import cdc.asd.model.ea.EaPackage;
import cdc.asd.model.ea.EaTrash;
import cdc.asd.model.ea.EaType;
import cdc.asd.model.ea.EaVisibility;
import cdc.asd.tools.model.support.checks.eap.EapAttributeIdMustBeValid;
import cdc.asd.tools.model.support.checks.eap.EapAttributeNameMustBeValid;
import cdc.asd.tools.model.support.checks.eap.EapConnectorIdMustBeValid;
import cdc.asd.tools.model.support.checks.eap.EapConnectorMustBeValid;
import cdc.asd.tools.model.support.checks.eap.EapCreateMissingType;
import cdc.asd.tools.model.support.checks.eap.EapObjectIdMustBeValid;
import cdc.asd.tools.model.support.checks.eap.EapSubstituteType;
import cdc.asd.tools.model.support.checks.models.ModelChecker;
import cdc.issues.Issue;
import cdc.issues.IssueSeverity;
import cdc.issues.IssuesCollector;
import cdc.issues.checks.CheckStats;
import cdc.issues.locations.Location;
import cdc.office.ss.SheetLoader;
import cdc.office.ss.WorkbookKind;
import cdc.office.tables.Header;
import cdc.office.tables.HeaderMapper;
import cdc.office.tables.Row;
import cdc.util.lang.Checks;
import cdc.util.strings.StringUtils;
import cdc.util.time.Chronometer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Single-use converter: all lookup maps and row lists are instance state filled by load(), so one
 * instance serves one load of one set of dumps.
 */
public final class EaDumpToEaModel {

    /**
     * Used by log() only when verbose is set, and directly for warnings about unrecognized
     * connector types, which are logged regardless of verbosity.
     */
    private static final Logger LOGGER = LogManager.getLogger(EaDumpToEaModel.class);

    /**
     * Values of the Object_Type column that createPackagedItems turns into classes, constraints
     * and interfaces; rows of type Package are built earlier by createPackages and are skipped
     * there.
     */
    private static final String TYPE_CLASS = "Class";
    private static final String TYPE_CONSTRAINT = "Constraint";
    private static final String TYPE_INTERFACE = "Interface";
    private static final String TYPE_PACKAGE = "Package";

    // Connector type
    private static final String CTYPE_ASSOCIATION = "Association";
    private static final String CTYPE_AGGREGATION = "Aggregation";
    private static final String CTYPE_DEPENDENCY = "Dependency";
    private static final String CTYPE_GENERALIZATION = "Generalization";
    /**
     * toEaConnectorType maps Realisation to IMPLEMENTATION and NoteLink to ANNOTATION; any type
     * text not listed here maps to null and the connector row is dropped.
     */
    private static final String CTYPE_REALISATION = "Realisation";
    private static final String CTYPE_NOTE_LINK = "NoteLink";

    // Connector sub type
    private static final String CSUBTYPE_STRONG = "Strong";
    /**
     * Any SubType text other than these three values becomes a null subtype on the built
     * connector.
     */
    private static final String CSUBTYPE_WEAK = "Weak";
    private static final String CSUBTYPE_CLASS = "Class";

    // Connector direction
    private static final String CDIR_BI_DIRECTIONAL = "Bi-Directional";
    /**
     * Direction text decoded by toEaConnectorDirection; a value outside these four, apart from
     * null or empty, makes that method throw and aborts the load.
     */
    private static final String CDIR_DST_SRC = "Destination -> Source";
    private static final String CDIR_SRC_DST = "Source -> Destination";
    private static final String CDIR_UNSPECIFIED = "Unspecified";

    // Visibility
    private static final String VIS_PUBLIC = "Public";

    /**
     * Prefix of the location path of issues raised against a table row, so that a row of
     * t_connector is located as TABLE@t_connector.
     */
    private static final String TABLE_AT = "TABLE@";
    /**
     * Appended to the description of every issue whose row is skipped, so that the report shows
     * the row did not reach the model.
     */
    private static final String IGNORE_ROW = "\nIgnore row.";

    /**
     * Stereotype given to classes that getAttributeType creates in the builtin package when an
     * attribute's type name matches no existing type.
     */
    private static final String BUILTIN = "builtin";

    /** Schema name, potential prefix, e.g. PUBLIC-PUBLIC- */
    private static final String DB_SCHEMA = "PUBLIC-PUBLIC-";

    /**
     * Table names and their column names: each table name is joined with DB_SCHEMA by getFile to
     * find the dump, and each column name is looked up by name in the dump's header row, so the
     * column order in a dump does not matter.
     */
    private static final String ATTRIBUTE = "t_attribute";
    private static final String ATTRIBUTE_OBJECT_ID = "Object_ID";
    private static final String ATTRIBUTE_NAME = "Name";
    private static final String ATTRIBUTE_VISIBILITY = "Scope";
    private static final String ATTRIBUTE_STEREOTYPE = "Stereotype";
    private static final String ATTRIBUTE_LOWER_BOUND = "LowerBound";
    private static final String ATTRIBUTE_UPPER_BOUND = "UpperBound";
    private static final String ATTRIBUTE_NOTES = "Notes";
    private static final String ATTRIBUTE_ID = "ID";
    private static final String ATTRIBUTE_POS = "Pos";
    private static final String ATTRIBUTE_TYPE_ID = "Classifier";
    private static final String ATTRIBUTE_TYPE_NAME = "Type";

    /**
     * Columns that must appear in the attribute dump; assertMandatory checks them against the
     * actual header before any attribute row is read.
     */
    private static final Header ATTRIBUTE_HEADER =
            Header.builder()
                  .names(ATTRIBUTE_OBJECT_ID,
                         ATTRIBUTE_NAME,
                         ATTRIBUTE_VISIBILITY,
                         ATTRIBUTE_STEREOTYPE,
                         ATTRIBUTE_LOWER_BOUND,
                         ATTRIBUTE_UPPER_BOUND,
                         ATTRIBUTE_NOTES,
                         ATTRIBUTE_ID,
                         ATTRIBUTE_POS,
                         ATTRIBUTE_TYPE_ID,
                         ATTRIBUTE_TYPE_NAME)
                  .build();

    private static final String ATTRIBUTE_CONSTRAINT = "t_attributeconstraints";
    private static final String ATTRIBUTE_CONSTRAINT_OBJECT_ID = "Object_ID";
    private static final String ATTRIBUTE_CONSTRAINT_ATT_NAME = "AttName";
    private static final String ATTRIBUTE_CONSTRAINT_SPECIFICATION = "Constraint";
    private static final String ATTRIBUTE_CONSTRAINT_TYPE = "Type";
    private static final String ATTRIBUTE_CONSTRAINT_NOTES = "Notes";

    /**
     * Columns required in the attribute constraint dump; the attribute is found by owner object id
     * plus attribute name, not by attribute id.
     */
    private static final Header ATTRIBUTE_CONSTRAINT_HEADER =
            Header.builder()
                  .names(ATTRIBUTE_CONSTRAINT_OBJECT_ID,
                         ATTRIBUTE_CONSTRAINT_ATT_NAME,
                         ATTRIBUTE_CONSTRAINT_SPECIFICATION,
                         ATTRIBUTE_CONSTRAINT_TYPE,
                         ATTRIBUTE_CONSTRAINT_NOTES)
                  .build();

    private static final String ATTRIBUTE_TAG = "t_attributetag";
    private static final String ATTRIBUTE_TAG_ID = "PropertyID";
    private static final String ATTRIBUTE_TAG_PARENT_ID = "ElementID";
    private static final String ATTRIBUTE_TAG_NAME = "Property";
    private static final String ATTRIBUTE_TAG_VALUE = "VALUE";
    private static final String ATTRIBUTE_TAG_NOTES = "NOTES";

    /**
     * Columns required in the attribute tag dump; ElementID holds the id of the attribute that
     * owns the tag.
     */
    private static final Header ATTRIBUTE_TAG_HEADER =
            Header.builder()
                  .names(ATTRIBUTE_TAG_ID,
                         ATTRIBUTE_TAG_PARENT_ID,
                         ATTRIBUTE_TAG_NAME,
                         ATTRIBUTE_TAG_VALUE,
                         ATTRIBUTE_TAG_NOTES)
                  .build();

    private static final String OBJECT = "t_object";
    private static final String OBJECT_OBJECT_ID = "Object_ID";
    private static final String OBJECT_OBJECT_TYPE = "Object_Type";
    private static final String OBJECT_PACKAGE_ID = "Package_ID";
    private static final String OBJECT_NAME = "Name";
    private static final String OBJECT_VISIBILITY = "Visibility";
    private static final String OBJECT_NOTE = "Note";
    private static final String OBJECT_STEREOTYPE = "Stereotype";
    private static final String OBJECT_AUTHOR = "Author";
    private static final String OBJECT_VERSION = "Version";
    private static final String OBJECT_ABSTRACT = "Abstract";
    private static final String OBJECT_GUID = "ea_guid";

    /**
     * Columns required in the object dump; Object_ID and ea_guid feed guidToObjectId, and
     * Package_ID links each object to its owning package.
     */
    private static final Header OBJECT_HEADER =
            Header.builder()
                  .names(OBJECT_OBJECT_ID,
                         OBJECT_OBJECT_TYPE,
                         OBJECT_PACKAGE_ID,
                         OBJECT_NAME,
                         OBJECT_VISIBILITY,
                         OBJECT_NOTE,
                         OBJECT_STEREOTYPE,
                         OBJECT_AUTHOR,
                         OBJECT_VERSION,
                         OBJECT_ABSTRACT,
                         OBJECT_GUID)
                  .build();

    private static final String PACKAGE = "t_package";
    private static final String PACKAGE_PACKAGE_ID = "Package_ID";
    private static final String PACKAGE_NAME = "Name";
    private static final String PACKAGE_PARENT_ID = "Parent_ID";
    private static final String PACKAGE_NOTES = "Notes";
    private static final String PACKAGE_GUID = "ea_guid";

    /**
     * Columns required in the package dump; Parent_ID equal to 0 marks a root package in
     * createPackages.
     */
    private static final Header PACKAGE_HEADER =
            Header.builder()
                  .names(PACKAGE_PACKAGE_ID,
                         PACKAGE_NAME,
                         PACKAGE_PARENT_ID,
                         PACKAGE_NOTES,
                         PACKAGE_GUID)
                  .build();

    private static final String OBJECT_CONSTRAINT = "t_objectconstraint";
    private static final String OBJECT_CONSTRAINT_OBJECT_ID = "Object_ID";
    private static final String OBJECT_CONSTRAINT_SPECIFICATION = "Constraint";
    private static final String OBJECT_CONSTRAINT_TYPE = "ConstraintType";
    private static final String OBJECT_CONSTRAINT_NOTES = "Notes";

    /**
     * Columns required in the object constraint dump; each row is attached to the object named by
     * Object_ID.
     */
    private static final Header OBJECT_CONSTRAINT_HEADER =
            Header.builder()
                  .names(OBJECT_CONSTRAINT_OBJECT_ID,
                         OBJECT_CONSTRAINT_SPECIFICATION,
                         OBJECT_CONSTRAINT_TYPE,
                         OBJECT_CONSTRAINT_NOTES)
                  .build();

    private static final String OBJECT_TAG = "t_objectproperties";
    private static final String OBJECT_TAG_ID = "PropertyID";
    private static final String OBJECT_TAG_PARENT_ID = "Object_ID";
    private static final String OBJECT_TAG_NAME = "Property";
    private static final String OBJECT_TAG_VALUE = "Value"; // ??? Not VALUE
    private static final String OBJECT_TAG_NOTES = "Notes";

    /**
     * Columns required in the object tag dump; Object_ID holds the id of the owning object.
     */
    private static final Header OBJECT_TAG_HEADER =
            Header.builder()
                  .names(OBJECT_TAG_ID,
                         OBJECT_TAG_PARENT_ID,
                         OBJECT_TAG_NAME,
                         OBJECT_TAG_VALUE,
                         OBJECT_TAG_NOTES)
                  .build();

    private static final String CONNECTOR = "t_connector";
    private static final String CONNECTOR_ID = "Connector_ID";
    private static final String CONNECTOR_DIRECTION = "Direction";
    private static final String CONNECTOR_NAME = "Name";
    private static final String CONNECTOR_NOTES = "Notes";
    private static final String CONNECTOR_TYPE = "Connector_Type";
    private static final String CONNECTOR_SUBTYPE = "SubType";

    private static final String CONNECTOR_SRC_CARD = "SourceCard";
    private static final String CONNECTOR_SRC_ROLE = "SourceRole";
    private static final String CONNECTOR_SRC_ROLE_NOTE = "SourceRoleNote";
    private static final String CONNECTOR_SRC_IS_AGGREGATE = "SourceIsAggregate";
    private static final String CONNECTOR_SRC_IS_ORDERED = "SourceIsOrdered";
    private static final String CONNECTOR_SRC_IS_NAVIGABLE = "SourceIsNavigable";

    /**
     * Id of the object at the source end as stored in the dump; which end becomes the model's
     * source is decided per connector type in loadConnectors.
     */
    private static final String CONNECTOR_START_OBJECT_ID = "Start_Object_ID";

    private static final String CONNECTOR_DST_CARD = "DestCard";
    private static final String CONNECTOR_DST_ROLE = "DestRole";
    private static final String CONNECTOR_DST_ROLE_NOTE = "DestRoleNote";
    private static final String CONNECTOR_DST_IS_AGGREGATE = "DestIsAggregate";
    private static final String CONNECTOR_DST_IS_ORDERED = "DestIsOrdered";
    private static final String CONNECTOR_DST_IS_NAVIGABLE = "DestIsNavigable";

    private static final String CONNECTOR_END_OBJECT_ID = "End_Object_ID";

    /**
     * Columns required in the connector dump; every source-side column has a destination-side
     * counterpart so that loadConnectors can swap the two ends when a connector is not read
     * forward.
     */
    private static final Header CONNECTOR_HEADER =
            Header.builder()
                  .names(CONNECTOR_ID,
                         CONNECTOR_DIRECTION,
                         CONNECTOR_NAME,
                         CONNECTOR_NOTES,
                         CONNECTOR_TYPE,
                         CONNECTOR_SUBTYPE,

                         CONNECTOR_SRC_CARD,
                         CONNECTOR_SRC_ROLE,
                         CONNECTOR_SRC_ROLE_NOTE,
                         CONNECTOR_SRC_IS_AGGREGATE,
                         CONNECTOR_SRC_IS_ORDERED,
                         CONNECTOR_SRC_IS_NAVIGABLE,

                         CONNECTOR_START_OBJECT_ID,

                         CONNECTOR_DST_CARD,
                         CONNECTOR_DST_ROLE,
                         CONNECTOR_DST_ROLE_NOTE,
                         CONNECTOR_DST_IS_AGGREGATE,
                         CONNECTOR_DST_IS_ORDERED,
                         CONNECTOR_DST_IS_NAVIGABLE,

                         CONNECTOR_END_OBJECT_ID)
                  .build();

    private static final String CONNECTOR_CONSTRAINT = "t_connectorconstraint";
    private static final String CONNECTOR_CONSTRAINT_CONNECTOR_ID = "ConnectorID";
    private static final String CONNECTOR_CONSTRAINT_SPECIFICATION = "Constraint";
    private static final String CONNECTOR_CONSTRAINT_TYPE = "ConstraintType";
    private static final String CONNECTOR_CONSTRAINT_NOTES = "Notes";

    /**
     * Columns required in the connector constraint dump; ConnectorID must match a connector
     * already built by loadConnectors.
     */
    private static final Header CONNECTOR_CONSTRAINT_HEADER =
            Header.builder()
                  .names(CONNECTOR_CONSTRAINT_CONNECTOR_ID,
                         CONNECTOR_CONSTRAINT_SPECIFICATION,
                         CONNECTOR_CONSTRAINT_TYPE,
                         CONNECTOR_CONSTRAINT_NOTES)
                  .build();

    private static final String CONNECTOR_TAG = "t_connectortag";
    private static final String CONNECTOR_TAG_ID = "PropertyID";
    private static final String CONNECTOR_TAG_PARENT_ID = "ElementID";
    private static final String CONNECTOR_TAG_NAME = "Property";
    private static final String CONNECTOR_TAG_VALUE = "VALUE";
    private static final String CONNECTOR_TAG_NOTES = "NOTES";

    /**
     * Columns required in the connector tag dump; ElementID holds the id of the owning connector.
     */
    private static final Header CONNECTOR_TAG_HEADER =
            Header.builder()
                  .names(CONNECTOR_TAG_ID,
                         CONNECTOR_TAG_PARENT_ID,
                         CONNECTOR_TAG_NAME,
                         CONNECTOR_TAG_VALUE,
                         CONNECTOR_TAG_NOTES)
                  .build();

    /**
     * Used only for its file name, which labels every issue as its project and is passed to
     * ModelChecker; it must be set before load().
     */
    private final File eap;
    /**
     * Directory that getFile searches for the table dumps.
     */
    private final File dir;
    private final WorkbookKind kind;
    /**
     * When false, log() drops progress messages; warnings are still written.
     */
    private final boolean verbose;
    /**
     * When true, every aggregation connector gets BACKWARD direction whatever its Direction column
     * says.
     */
    private final boolean forceDirection;
    /**
     * Created in the constructor from the builder's author and filled by load(); getModel() hands
     * out this same instance.
     */
    private final EaModel model;
    /**
     * Optional prefix of every dump file name; null or empty means the files carry no prefix.
     */
    private final String basename;

    /**
     * One loader is reused for all ten dump files.
     */
    private final SheetLoader loader = new SheetLoader();
    /**
     * Collects every issue raised while loading, and also those added by ModelChecker at the end
     * of load().
     */
    private final IssuesCollector<Issue> issues = new IssuesCollector<>();
    /**
     * Statistics passed to ModelChecker; nothing else in the load writes to them.
     */
    private final CheckStats<Location> stats = new CheckStats<>();

    /**
     * Header row of the package dump, kept because createPackages reads the package rows again
     * after preloading.
     */
    private Header packagesHeader;
    /**
     * Package rows without their header row, in file order; createPackages copies this list and
     * empties the copy.
     */
    private final List<Row> packagesData = new ArrayList<>();
    /** Map package EA id to package guid **/
    private final Map<Integer, String> packageIdToGuid = new HashMap<>();

    /**
     * Header row of the object dump, kept because createPackages and createPackagedItems read the
     * object rows again.
     */
    private Header objectsHeader;
    /**
     * Object rows without their header row, read once by createPackages for package stereotypes
     * and once by createPackagedItems for all other items.
     */
    private final List<Row> objectsData = new ArrayList<>();
    /** Map object (class, interface, package, ...) guid to object id **/
    private final Map<String, Integer> guidToObjectId = new HashMap<>();

    /**
     * Copies the builder's settings; the model starts empty and receives its content only when
     * load() runs.
     */
    private EaDumpToEaModel(Builder builder) {
        this.model = new EaModel(builder.author);
        this.eap = builder.eap;
        this.dir = builder.dir;
        this.kind = builder.kind;
        this.basename = builder.basename;
        this.verbose = builder.verbose;
        this.forceDirection = builder.forceDirection;
    }

    /**
     * Resolves a table's dump file inside dir. For basename "model", table t_package and an XLSX
     * kind, the name is model-PUBLIC-PUBLIC-t_package followed by a dot and the kind's extension;
     * without a basename the leading "model-" is dropped.
     */
    private File getFile(String tableName) {
        if (StringUtils.isNullOrEmpty(basename)) {
            return new File(dir, DB_SCHEMA + tableName + "." + kind.getExtension());
        } else {
            return new File(dir, basename + "-" + DB_SCHEMA + tableName + "." + kind.getExtension());
        }
    }

    /**
     * The call order is required: both preloads must fill the id maps before packages exist,
     * packages before packaged items, objects before their tags, constraints, attributes and
     * connectors, attributes before attribute tags and constraints, and connectors before
     * connector tags and constraints. Reordering makes lookups return null, so rows are reported
     * and skipped, or casts and unboxing fail.
     */
    public void load() throws IOException {
        final Chronometer chrono = new Chronometer();
        chrono.start();
        log("Load dumps");
        // Both preloads run before any creation because createPackages needs each package's guid
        // and the object id of its t_object row.
        preloadPackages();
        preloadObjects();
        // Must precede createPackagedItems, which casts the looked-up package object and calls
        // builders on it.
        createPackages();
        // Classes and interfaces must exist before attributes load, since getAttributeType first
        // looks types up by Classifier id.
        createPackagedItems();
        loadObjectsConstraints();
        loadObjectsTags();
        // Attributes are built before their constraints and tags, which are found by attribute
        // name or id on the finished attributes.
        loadAttributes();
        loadAttributesConstraints();
        loadAttributesTags();
        // Connectors need both end objects already in the model, and their own constraints and
        // tags need the connectors.
        loadConnectors();
        loadConnectorsConstraints();
        loadConnectorsTags();
        log("Check model");
        // Checks run on the finished model and add their findings to the same issues collector
        // that holds the loading issues.
        ModelChecker.check(eap.getName(), model, issues, stats);
        // The chronometer is read only for the final log message.
        chrono.suspend();
        log("Loaded dumps and checked model (" + chrono + ")");
    }

    /**
     * Progress messages are emitted only in verbose mode.
     */
    private void log(String message) {
        if (verbose) {
            LOGGER.info(message);
        }
    }

    /**
     * Holds the loaded content only after load() has returned.
     */
    public EaModel getModel() {
        return model;
    }

    /**
     * Holds loading issues plus model check issues once load() has run.
     */
    public IssuesCollector<Issue> getIssuesCollector() {
        return issues;
    }

    /**
     * Statistics produced by ModelChecker during load().
     */
    public CheckStats<Location> getStats() {
        return stats;
    }

    /**
     * Each dump must have at least its header row; a file holding only the header passes and
     * contributes no data rows.
     */
    private static void assertNotEmptyRows(File file,
                                           List<Row> rows) {
        Checks.assertFalse(rows.isEmpty(), "Empty {}", file);
    }

    /**
     * Compares the expected column names with the header actually read and fails, listing the
     * missing names, when any mandatory column is absent.
     */
    private static void assertMandatory(Header mandatory,
                                        Header actual) {
        final HeaderMapper mapper = HeaderMapper.builder()
                                                .mandatory(mandatory)
                                                .actual(actual)
                                                .build();
        Checks.assertTrue(mapper.hasAllMandatoryCells(),
                          "Missing header columns: {}",
                          mapper.getMissingMandatoryCells());
    }

    /**
     * Reads the package dump, validates its header, keeps the data rows and records each
     * Package_ID with its ea_guid. A row whose Package_ID cannot be read as an integer is stored
     * under -1, so several such rows overwrite one another.
     */
    private void preloadPackages() throws IOException {
        final File file = getFile(PACKAGE);
        log("Preload packages " + file);
        // Row 0 of the returned list is the header; everything after it is data.
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        this.packagesHeader = Header.builder().names(rows.get(0)).build();
        assertMandatory(PACKAGE_HEADER, packagesHeader);

        // subList skips the header row; its rows are copied so the list outlives this call.
        this.packagesData.addAll(rows.subList(1, rows.size()));
        for (final Row data : packagesData) {
            final String guid = data.getValue(packagesHeader.getMatchingIndex(PACKAGE_GUID));
            // Ids are read with -1 as the fallback, the same convention used for every integer
            // column in this converter.
            final int packageId = data.getValueAsInteger(packagesHeader.getMatchingIndex(PACKAGE_PACKAGE_ID), -1);
            packageIdToGuid.put(packageId, guid);
        }
    }

    /**
     * Reads the object dump, validates its header, keeps the data rows and maps each ea_guid to
     * its Object_ID. For a package, this ties its t_package row to its t_object row: Package_ID 5
     * with guid G and Object_ID 42 gives 5 to G here and G to 42 below.
     */
    private void preloadObjects() throws IOException {
        final File file = getFile(OBJECT);
        log("Preload objects " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        this.objectsHeader = Header.builder().names(rows.get(0)).build();
        assertMandatory(OBJECT_HEADER, objectsHeader);

        // The data rows are kept for both createPackages and createPackagedItems, which read them
        // without reloading the file.
        this.objectsData.addAll(rows.subList(1, rows.size()));
        for (final Row data : objectsData) {
            final String guid = data.getValue(objectsHeader.getMatchingIndex(OBJECT_GUID));
            final int objectId = data.getValueAsInteger(objectsHeader.getMatchingIndex(OBJECT_OBJECT_ID), -1);
            // A duplicate guid keeps the Object_ID of its last row.
            guidToObjectId.put(guid, objectId);
        }
    }

    /**
     * Builds the package tree from the package rows, taking stereotype, author and version of
     * non-root packages from their t_object rows. Packages are processed in repeated passes over
     * the rows not yet created: a pass creates each root package and each package whose parent
     * already exists. Within a pass, a child listed after its parent is created in that same pass,
     * so a tree of depth d needs at most d + 1 passes.
     */
    private void createPackages() {
        log("Create packages");
        // Package rows of the object dump indexed by Object_ID, so a package's stereotype, author
        // and version can be fetched from its object id.
        final Map<Integer, Row> oidToRow = new HashMap<>();
        for (final Row data : objectsData) {
            final String objectType = data.getValue(objectsHeader.getMatchingIndex(OBJECT_OBJECT_TYPE));
            if (TYPE_PACKAGE.equals(objectType)) {
                final int objectId = data.getValueAsInteger(objectsHeader.getMatchingIndex(OBJECT_OBJECT_ID), -1);
                oidToRow.put(objectId, data);
            }
        }

        // Create all packages one by one
        final List<Row> todo = new ArrayList<>(packagesData);
        // Termination relies on every non-root package reaching a created ancestor; each pass must
        // remove at least one row.
        while (!todo.isEmpty()) {
            // Indices of rows created in this pass, collected in ascending order.
            final List<Integer> done = new ArrayList<>();
            for (int index = 0; index < todo.size(); index++) {
                final Row data = todo.get(index);
                final int packageId = data.getValueAsInteger(packagesHeader.getMatchingIndex(PACKAGE_PACKAGE_ID), -1);
                final String name = data.getValue(packagesHeader.getMatchingIndex(PACKAGE_NAME));
                final int parentId = data.getValueAsInteger(packagesHeader.getMatchingIndex(PACKAGE_PARENT_ID), -1);
                final String guid = data.getValue(packagesHeader.getMatchingIndex(PACKAGE_GUID));
                final String notes = data.getValue(packagesHeader.getMatchingIndex(PACKAGE_NOTES));

                // A root package gets a new id from the model rather than its t_object id, and the
                // guid map is updated so items whose Package_ID names this package resolve to the
                // new id.
                if (parentId == 0) {
                    // Root package
                    final int oid = model.newObjectId();
                    guidToObjectId.put(guid, oid);
                    // Re-stores the mapping already set by preloadPackages, keeping Package_ID to
                    // guid to new object id consistent for later lookups.
                    packageIdToGuid.put(packageId, guid);
                    // Root packages take only name and notes; stereotype, author and version are
                    // not copied for them.
                    model.pack()
                         .id(oid)
                         .name(name)
                         .notes(notes)
                         .build();
                    done.add(index);
                } else {
                    // The parent is found through the maps: Parent_ID to guid, guid to object id,
                    // object id to the model object.
                    final String parentPackageGuid = packageIdToGuid.get(parentId);
                    final int parentPackageObjectId = guidToObjectId.get(parentPackageGuid);
                    // Returns null while the parent package has not yet been created in this or an
                    // earlier pass.
                    final EaPackage parent = (EaPackage) model.getObjectOrNull(parentPackageObjectId);
                    // A package whose parent is not yet created is processed in a later pass
                    if (parent != null) {
                        // A non-root package keeps the Object_ID of its t_object row, found
                        // through its guid.
                        final int packageObjectId = guidToObjectId.get(guid);
                        // Stereotype, author and version live only in the object dump, so they are
                        // read from the package's object row.
                        final String stereotype = oidToRow.get(packageObjectId).getValue(objectsHeader.getMatchingIndex(OBJECT_STEREOTYPE));
                        final String author = oidToRow.get(packageObjectId).getValue(objectsHeader.getMatchingIndex(OBJECT_AUTHOR));
                        final String version = oidToRow.get(packageObjectId).getValue(objectsHeader.getMatchingIndex(OBJECT_VERSION));
                        parent.pack()
                              .id(packageObjectId)
                              .name(name)
                              .stereotype(stereotype)
                              .author(author)
                              .version(version)
                              .notes(notes)
                              .build();
                        done.add(index);
                    }
                }
            }

            // Should be sure to process removed indices from last to first, to avoid index shift
            Collections.reverse(done);
            // Indices were reversed above, so removing a higher index first leaves the lower ones
            // pointing at the same rows.
            for (final int index : done) {
                todo.remove(index);
            }
        }
    }

    /**
     * Creates every non-package object under its owning package: classes, interfaces and
     * constraints get their own builders, and any other type is kept as trash with its raw type
     * text. An object's package is found through Package_ID to guid to object id, so for root
     * packages it lands in the package under the id allocated by createPackages.
     */
    private void createPackagedItems() {
        log("Create packaged items");
        for (final Row data : objectsData) {
            final String name = data.getValue(objectsHeader.getMatchingIndex(OBJECT_NAME));
            final String objectType = data.getValue(objectsHeader.getMatchingIndex(OBJECT_OBJECT_TYPE));
            final int objectId = data.getValueAsInteger(objectsHeader.getMatchingIndex(OBJECT_OBJECT_ID), -1);
            final int packageId = data.getValueAsInteger(objectsHeader.getMatchingIndex(OBJECT_PACKAGE_ID), -1);
            final String note = data.getValue(objectsHeader.getMatchingIndex(OBJECT_NOTE));
            // TODO Doesn't look like a boolean
            final int objectAbstract = data.getValueAsInteger(objectsHeader.getMatchingIndex(OBJECT_ABSTRACT), 0);
            final String stereotype = data.getValue(objectsHeader.getMatchingIndex(OBJECT_STEREOTYPE));
            final String author = data.getValue(objectsHeader.getMatchingIndex(OBJECT_AUTHOR));
            final String version = data.getValue(objectsHeader.getMatchingIndex(OBJECT_VERSION));
            final String sVisibility = data.getValue(objectsHeader.getMatchingIndex(OBJECT_VISIBILITY));
            // Decoded before the type is known, so an unexpected visibility text fails the load
            // even for objects that are later skipped.
            final EaVisibility visibility = toEaVisibility(sVisibility);

            final String packageGuid = packageIdToGuid.get(packageId);
            // The guid map yields the package's model id, which for a root package is the one
            // allocated by createPackages.
            final int packageObjectId = guidToObjectId.get(packageGuid);

            // All packages already exist at this point because createPackages ran first.
            final EaPackage parentPackage = (EaPackage) model.getObjectOrNull(packageObjectId);
            // Only classes carry the abstract flag; interfaces also carry visibility, while
            // constraints and trash items carry neither.
            if (TYPE_CLASS.equals(objectType)) {
                parentPackage.cls()
                             .id(objectId)
                             .name(name)
                             .visibility(visibility)
                             .notes(note)
                             .isAbstract(objectAbstract != 0)
                             .stereotype(stereotype)
                             .author(author)
                             .version(version)
                             .build();
            } else if (TYPE_INTERFACE.equals(objectType)) {
                parentPackage.xface()
                             .id(objectId)
                             .name(name)
                             .visibility(visibility)
                             .notes(note)
                             .stereotype(stereotype)
                             .author(author)
                             .version(version)
                             .build();
            } else if (TYPE_CONSTRAINT.equals(objectType)) {
                parentPackage.constraint()
                             .id(objectId)
                             .name(name)
                             .notes(note)
                             .stereotype(stereotype)
                             .author(author)
                             .version(version)
                             .build();
            } else if (!TYPE_PACKAGE.equals(objectType)) {
                // Any other type text, for example one not handled above, is kept in the package
                // as trash with that text, so no object row is silently lost.
                parentPackage.trash()
                             .type(objectType)
                             .id(objectId)
                             .name(name)
                             .notes(note)
                             .stereotype(stereotype)
                             .author(author)
                             .version(version)
                             .build();
            }
        }
    }

    /**
     * Attaches each row of the object constraint dump to the object with its Object_ID; rows whose
     * object is unknown are reported with the Object_ID as anchor and skipped.
     */
    private void loadObjectsConstraints() throws IOException {
        final File file = getFile(OBJECT_CONSTRAINT);
        log("Load objects constraints " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        final Header actual = Header.builder().names(rows.get(0)).build();
        assertMandatory(OBJECT_CONSTRAINT_HEADER, actual);

        // A view of the loaded rows without the header; it is only read here.
        final List<Row> constraintsData = rows.subList(1, rows.size());
        for (final Row data : constraintsData) {
            final int objectId = data.getValueAsInteger(actual.getMatchingIndex(OBJECT_CONSTRAINT_OBJECT_ID), -1);
            final String specification = data.getValue(actual.getMatchingIndex(OBJECT_CONSTRAINT_SPECIFICATION));
            final String type = data.getValue(actual.getMatchingIndex(OBJECT_CONSTRAINT_TYPE));
            final String notes = data.getValue(actual.getMatchingIndex(OBJECT_CONSTRAINT_NOTES));

            final EaObject owner = model.getObjectOrNull(objectId);
            if (owner == null) {
                issues.issue(EaIssue.builder()
                                    .rule(EapObjectIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find object with id " + objectId + " for constraint '" + specification + "'." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + OBJECT_CONSTRAINT)
                                                      .anchor(OBJECT_CONSTRAINT_OBJECT_ID + "@" + objectId)
                                                      .build())
                                    .build());
            } else {
                // The owner is used as an EaType to reach the constraint builder.
                final EaType context = (EaType) owner;
                context.constraint()
                       .specification(specification)
                       .type(type)
                       .notes(notes)
                       .build();
            }
        }
    }

    /**
     * Attaches each row of the object tag dump to the object named by its Object_ID column; the
     * tag keeps its own PropertyID as id.
     */
    private void loadObjectsTags() throws IOException {
        final File file = getFile(OBJECT_TAG);
        log("Load objects tags " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        final Header actual = Header.builder().names(rows.get(0)).build();
        assertMandatory(OBJECT_TAG_HEADER, actual);

        final List<Row> tagsData = rows.subList(1, rows.size());
        for (final Row data : tagsData) {
            final int id = data.getValueAsInteger(actual.getMatchingIndex(OBJECT_TAG_ID), -1);
            final int parentId = data.getValueAsInteger(actual.getMatchingIndex(OBJECT_TAG_PARENT_ID), -1);
            final String name = data.getValue(actual.getMatchingIndex(OBJECT_TAG_NAME));
            final String value = data.getValue(actual.getMatchingIndex(OBJECT_TAG_VALUE));

            final String notes = data.getValue(actual.getMatchingIndex(OBJECT_TAG_NOTES));
            // Any object in the model can own a tag, including packages, classes and trash items.
            final EaObject parent = model.getObjectOrNull(parentId);
            if (parent == null) {
                // The issue is anchored on the tag's PropertyID rather than on the missing object
                // id, so each bad row gets its own location.
                issues.issue(EaIssue.builder()
                                    .rule(EapObjectIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find object with id " + parentId + " for tagged value '" + name + "'." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + OBJECT_TAG)
                                                      .anchor(OBJECT_TAG_ID + "@" + id)
                                                      .build())
                                    .build());
            } else {
                parent.tag()
                      .id(id)
                      .name(name)
                      .value(value)
                      .notes(notes)
                      .build();
            }
        }
    }

    /**
     * Resolves the type of an attribute. It is called only when the parent exists and returns the
     * object with id typeId when there is one, raising no issue. Otherwise it falls back on the
     * types named typeName and always reports the substitution with EapSubstituteType, with a
     * severity chosen by how the type was found.
     */
    private EaType getAttributeType(EaObject parent,
                                    int attributeId,
                                    String attributeName,
                                    int typeId,
                                    String typeName) {
        // A typeId of -1 (unreadable Classifier) or one unknown to the model returns null and
        // takes the name-based fallback below.
        EaType type = (EaType) model.getObjectOrNull(typeId);
        if (type == null) {
            final EaPackage builtin = model.getBuiltin();
            final Set<EaType> types = model.getTypes(typeName);
            final String qualif;
            final IssueSeverity severity;
            // Exactly one type with this name: it is used. A negative id gives INFO and any other
            // id gives MAJOR.
            if (types.size() == 1) {
                type = types.iterator().next();
                qualif = "the only possible ";
                if (type.getId() < 0) {
                    severity = IssueSeverity.INFO;
                } else {
                    severity = IssueSeverity.MAJOR;
                }
            } else if (types.isEmpty()) {
                // No type with this name: a class is created in the builtin package with a new id
                // and the builtin stereotype, reported separately as a created type and then
                // reported as a substitution at INFO.
                type = builtin.cls()
                              .id(model.newObjectId())
                              .name(typeName)
                              .stereotype(BUILTIN)
                              .author("CDC")
                              .build();
                issues.issue(EaIssue.builder()
                                    .rule(EapCreateMissingType.RULE)
                                    .project(eap.getName())
                                    .description("Create missing type " + type.getId() + " " + type.getQName() + ".")
                                    .location(Location.builder()
                                                      .path("PACKAGE@" + builtin.getId() + "[" + builtin.getName() + "]")
                                                      .build())
                                    .build());
                qualif = "";
                severity = IssueSeverity.INFO;
            } else {
                // Several candidates: the one sharing the attribute's root package is preferred.
                // For candidates A and B where only B shares the parent's root package, B is
                // chosen; if both or neither share it, the first from the set's iteration order is
                // taken.
                final EaPackage root = parent.getRootPackage();
                int count = 0;
                for (final EaType t : types) {
                    if (t.getRootPackage() == root) {
                        type = t;
                        count++;
                    }
                }
                // With two or more matches in the same root package, the last one seen is
                // discarded so that the choice falls back to iteration order.
                if (count > 1) {
                    type = null; // Too many possible types (in the same root package)
                }
                if (type == null) {
                    type = types.iterator().next();
                    qualif = "the randomly selected ";
                } else {
                    qualif = "the selected ";
                }
                // Any ambiguity is reported as CRITICAL, whether or not the root package check
                // settled it.
                severity = IssueSeverity.CRITICAL;
            }

            // Description such as: Used the selected type [12 P::T] instead of [-1 T] for
            // attribute P::C@a, followed by the candidate list when there were several.
            final StringBuilder desc = new StringBuilder();
            desc.append("Used " + qualif + "type [" + type.getId() + " " + type.getQName() + "]\n");
            desc.append("instead of [" + typeId + " " + typeName + "]\n");
            desc.append("for attribute " + parent.getQName() + "@" + attributeName + ".");

            if (types.size() > 1) {
                desc.append("\nPossible types:");
                for (final EaType t : types) {
                    desc.append("\n   " + t.getQName());
                }
            }

            // Anchored on the attribute id so the report points at the attribute row rather than
            // the type.
            issues.issue(EaIssue.builder()
                                .rule(EapSubstituteType.RULE)
                                .project(eap.getName())
                                .severity(severity)
                                .description(desc.toString())
                                .location(Location.builder()
                                                  .path(TABLE_AT + ATTRIBUTE)
                                                  .anchor(ATTRIBUTE_ID + "@" + attributeId)
                                                  .build())
                                .build());
        }
        // Never null when reached: each branch above assigns a type.
        return type;
    }

    /**
     * Builds each attribute under the object named by its Object_ID, with type, cardinality,
     * visibility, position and stereotype. Rows whose parent object is missing are reported and
     * skipped.
     */
    private void loadAttributes() throws IOException {
        final File file = getFile(ATTRIBUTE);
        log("Load attributes " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        final Header actual = Header.builder().names(rows.get(0)).build();
        assertMandatory(ATTRIBUTE_HEADER, actual);

        final List<Row> attributesData = rows.subList(1, rows.size());
        for (final Row data : attributesData) {
            final int id = data.getValueAsInteger(actual.getMatchingIndex(ATTRIBUTE_ID), -1);
            final int pos = data.getValueAsInteger(actual.getMatchingIndex(ATTRIBUTE_POS), -1);
            final String name = data.getValue(actual.getMatchingIndex(ATTRIBUTE_NAME));
            final String sVisibility = data.getValue(actual.getMatchingIndex(ATTRIBUTE_VISIBILITY));
            final String stereotype = data.getValue(actual.getMatchingIndex(ATTRIBUTE_STEREOTYPE));
            final int objectId = data.getValueAsInteger(actual.getMatchingIndex(ATTRIBUTE_OBJECT_ID), -1);
            final int typeId = data.getValueAsInteger(actual.getMatchingIndex(ATTRIBUTE_TYPE_ID), -1);
            final String typeName = data.getValue(actual.getMatchingIndex(ATTRIBUTE_TYPE_NAME));
            final String lowerBound = data.getValue(actual.getMatchingIndex(ATTRIBUTE_LOWER_BOUND));
            final String upperBound = data.getValue(actual.getMatchingIndex(ATTRIBUTE_UPPER_BOUND));
            final String notes = data.getValue(actual.getMatchingIndex(ATTRIBUTE_NOTES));

            // Looked up before the type so that type resolution, and its possible creation of a
            // builtin type, happens only for rows that will be kept.
            final EaObject parent = model.getObjectOrNull(objectId);
            final EaType type = parent == null ? null : getAttributeType(parent, id, name, typeId, typeName);
            // Cardinality is built from the raw LowerBound and UpperBound texts.
            final EaCardinality cardinality = EaCardinality.of(lowerBound, upperBound);
            // Decoded before the parent check, so an unexpected Scope text fails the load even on
            // a row that would be skipped.
            final EaVisibility visibility = toEaVisibility(sVisibility);

            if (parent == null) {
                issues.issue(EaIssue.builder()
                                    .rule(EapObjectIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find object with id " + objectId + " as parent of attribute [" + id + " " + name + "].")
                                    .location(Location.builder()
                                                      .path(TABLE_AT + ATTRIBUTE)
                                                      .anchor(ATTRIBUTE_ID + "@" + id)
                                                      .build())
                                    .build());
            } else {
                // The type may be a substitute chosen by getAttributeType; the id is the ID
                // column, which attribute tags later use to find this attribute.
                parent.attribute()
                      .name(name)
                      .visibility(visibility)
                      .id(id)
                      .pos(pos)
                      .cardinality(cardinality)
                      .notes(notes)
                      .type(type)
                      .stereotype(stereotype)
                      .build();
            }
        }
    }

    /**
     * Attaches each attribute constraint to the attribute found by owner Object_ID and AttName.
     * Two checks give two distinct issues: an unknown object, and an object with no local
     * attribute of that name.
     */
    private void loadAttributesConstraints() throws IOException {
        final File file = getFile(ATTRIBUTE_CONSTRAINT);
        log("Load attributes constraints " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        final Header actual = Header.builder().names(rows.get(0)).build();
        assertMandatory(ATTRIBUTE_CONSTRAINT_HEADER, actual);

        final List<Row> constraintsData = rows.subList(1, rows.size());
        for (final Row data : constraintsData) {
            final int objectId = data.getValueAsInteger(actual.getMatchingIndex(ATTRIBUTE_CONSTRAINT_OBJECT_ID), -1);
            final String attName = data.getValue(actual.getMatchingIndex(ATTRIBUTE_CONSTRAINT_ATT_NAME));
            final String specification = data.getValue(actual.getMatchingIndex(ATTRIBUTE_CONSTRAINT_SPECIFICATION));
            final String type = data.getValue(actual.getMatchingIndex(ATTRIBUTE_CONSTRAINT_TYPE));
            final String notes = data.getValue(actual.getMatchingIndex(ATTRIBUTE_CONSTRAINT_NOTES));

            final EaObject owner = model.getObjectOrNull(objectId);
            // Only the owner's own attributes are searched.
            final EaAttribute att = owner == null ? null : owner.getLocalAttribute(attName);
            if (owner == null) {
                issues.issue(EaIssue.builder()
                                    .rule(EapObjectIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find object with id " + objectId + " for attribute constraint '" + specification + "'." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + ATTRIBUTE_CONSTRAINT)
                                                      .anchor(ATTRIBUTE_CONSTRAINT_OBJECT_ID + "@" + objectId)
                                                      .build())
                                    .build());
            } else if (att == null) {
                // The anchor repeats the owner's Object_ID because this table has no attribute id
                // column.
                issues.issue(EaIssue.builder()
                                    .rule(EapAttributeNameMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find attribute with name " + attName + " for attribute constraint '" + specification + "'." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + ATTRIBUTE_CONSTRAINT)
                                                      .anchor(ATTRIBUTE_CONSTRAINT_OBJECT_ID + "@" + objectId)
                                                      .build())
                                    .build());
            } else {
                // If several constraints in the dump name the same attribute, each is added.
                att.constraint()
                   .specification(specification)
                   .type(type)
                   .notes(notes)
                   .build();
            }
        }
    }

    /**
     * Attaches each attribute tag to the attribute whose ID equals the tag's ElementID, so it must
     * run after loadAttributes.
     */
    private void loadAttributesTags() throws IOException {
        final File file = getFile(ATTRIBUTE_TAG);
        log("Load attributes tags " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        final Header actual = Header.builder().names(rows.get(0)).build();
        assertMandatory(ATTRIBUTE_TAG_HEADER, actual);

        final List<Row> tagsData = rows.subList(1, rows.size());
        for (final Row data : tagsData) {
            final int id = data.getValueAsInteger(actual.getMatchingIndex(ATTRIBUTE_TAG_ID), -1);
            final int parentId = data.getValueAsInteger(actual.getMatchingIndex(ATTRIBUTE_TAG_PARENT_ID), -1);
            final String name = data.getValue(actual.getMatchingIndex(ATTRIBUTE_TAG_NAME));
            final String value = data.getValue(actual.getMatchingIndex(ATTRIBUTE_TAG_VALUE));
            final String notes = data.getValue(actual.getMatchingIndex(ATTRIBUTE_TAG_NOTES));

            // Searches attributes by id across the whole model, not within one object.
            final EaAttribute parent = model.getAttributeOrNull(parentId);
            if (parent == null) {
                issues.issue(EaIssue.builder()
                                    .rule(EapAttributeIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find attribute with id " + parentId + "\nfor tag [" + id + " " + name + " " + value + "]." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + ATTRIBUTE_TAG)
                                                      .anchor(ATTRIBUTE_TAG_ID + "@" + id)
                                                      .build())
                                    .build());
            } else {
                // The tag keeps its PropertyID as id, as object and connector tags do.
                parent.tag()
                      .id(id)
                      .name(name)
                      .value(value)
                      .notes(notes)
                      .build();
            }
        }
    }

    /**
     * Decodes the Connector_Type text; null or any unlisted text gives null, which loadConnectors
     * logs and skips.
     */
    private static EaConnectorType toEaConnectorType(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
        case CTYPE_AGGREGATION: return EaConnectorType.AGGREGATION;
        case CTYPE_ASSOCIATION: return EaConnectorType.ASSOCIATION;
        case CTYPE_DEPENDENCY: return EaConnectorType.DEPENDENCY;
        case CTYPE_GENERALIZATION: return EaConnectorType.GENERALIZATION;
        case CTYPE_NOTE_LINK: return EaConnectorType.ANNOTATION;
        case CTYPE_REALISATION: return EaConnectorType.IMPLEMENTATION;
        default: return null;
        }
    }

    /**
     * Decodes the SubType text; null and unlisted values give null, which is passed to the
     * connector as is.
     */
    private static EaConnectorSubtype toEaConnectorSubtype(String subtype) {
        if (subtype == null) {
            return null;
        }
        switch (subtype) {
        case CSUBTYPE_CLASS: return EaConnectorSubtype.CLASS;
        case CSUBTYPE_STRONG: return EaConnectorSubtype.STRONG;
        case CSUBTYPE_WEAK: return EaConnectorSubtype.WEAK;
        default: return null;
        }
    }

    /**
     * Only the value 1 counts as ordered; 0, the default for a missing cell, and any other integer
     * give false.
     */
    private static boolean toOrdered(int ordered) {
        return ordered == 1;
    }

    /**
     * Decodes Direction text against the dump's end order, start to end; Unspecified, null and
     * empty all mean no direction, and any other text throws.
     */
    private static EaConnectorDirection toEaConnectorDirection(String s) {
        if (CDIR_SRC_DST.equals(s)) {
            return EaConnectorDirection.FORWARD;
        } else if (CDIR_DST_SRC.equals(s)) {
            return EaConnectorDirection.BACKWARD;
        } else if (CDIR_BI_DIRECTIONAL.equals(s)) {
            return EaConnectorDirection.BOTH;
        } else if (CDIR_UNSPECIFIED.equals(s) || StringUtils.isNullOrEmpty(s)) {
            return EaConnectorDirection.NONE;
        } else {
            // Throwing here aborts the whole load rather than skipping one connector.
            throw new IllegalArgumentException(s);
        }
    }

    /**
     * Only Public and null or empty are accepted, giving PUBLIC and null; any other scope text
     * throws and aborts the load.
     */
    private static EaVisibility toEaVisibility(String s) {
        if (VIS_PUBLIC.equals(s)) {
            return EaVisibility.PUBLIC;
        } else if (StringUtils.isNullOrEmpty(s)) {
            return null;
        } else {
            throw new IllegalArgumentException("Cannot decode " + s + " to a visibility.");
        }
    }

    /**
     * Builds each connector between its start and end objects. The direction and both navigability
     * flags are computed in dump order (source is start), then, for types not read forward, the
     * two ends swap along with their roles, role notes, cardinalities, navigability and ordering.
     * Rows with an unknown type are only logged; rows with a missing end object or an incompatible
     * pair of object kinds are reported and skipped.
     */
    private void loadConnectors() throws IOException {
        final File file = getFile(CONNECTOR);
        log("Load connectors " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        final Header actual = Header.builder().names(rows.get(0)).build();
        assertMandatory(CONNECTOR_HEADER, actual);

        final List<Row> connectorsData = rows.subList(1, rows.size());
        for (final Row data : connectorsData) {
            final int id = data.getValueAsInteger(actual.getMatchingIndex(CONNECTOR_ID), -1);
            final String sDirection = data.getValue(actual.getMatchingIndex(CONNECTOR_DIRECTION));
            final String name = data.getValue(actual.getMatchingIndex(CONNECTOR_NAME));
            final String notes = data.getValue(actual.getMatchingIndex(CONNECTOR_NOTES));
            final String sType = data.getValue(actual.getMatchingIndex(CONNECTOR_TYPE));
            final String sSubtype = data.getValue(actual.getMatchingIndex(CONNECTOR_SUBTYPE));

            final String srcCard = data.getValue(actual.getMatchingIndex(CONNECTOR_SRC_CARD));
            final String srcRole = data.getValue(actual.getMatchingIndex(CONNECTOR_SRC_ROLE));
            final String srcRoleNote = data.getValue(actual.getMatchingIndex(CONNECTOR_SRC_ROLE_NOTE));
            // Set to 0 by default
            // TODO Does not look like a boolean
            final int srcIsOrdered = data.getValueAsInteger(actual.getMatchingIndex(CONNECTOR_SRC_IS_ORDERED), 0);

            // Destination-side values mirror the source ones read above and are swapped with them
            // when the connector is not forward.
            final String dstCard = data.getValue(actual.getMatchingIndex(CONNECTOR_DST_CARD));
            final String dstRole = data.getValue(actual.getMatchingIndex(CONNECTOR_DST_ROLE));
            final String dstRoleNote = data.getValue(actual.getMatchingIndex(CONNECTOR_DST_ROLE_NOTE));
            // Set to 0 by default
            final int dstIsOrdered = data.getValueAsInteger(actual.getMatchingIndex(CONNECTOR_DST_IS_ORDERED), 0);

            // Both end ids use -1 when unreadable, which then fails the object lookup and raises
            // an issue.
            final int startObjectId = data.getValueAsInteger(actual.getMatchingIndex(CONNECTOR_START_OBJECT_ID), -1);
            final int endObjectId = data.getValueAsInteger(actual.getMatchingIndex(CONNECTOR_END_OBJECT_ID), -1);

            final EaConnectorType type = toEaConnectorType(sType);
            final EaConnectorSubtype subtype = toEaConnectorSubtype(sSubtype);
            final EaConnectorDirection direction;
            // With forceDirection, an aggregation's Direction text is ignored, so even an
            // undecodable value cannot fail the load for it.
            if ((type == EaConnectorType.AGGREGATION) && forceDirection) {
                direction = EaConnectorDirection.BACKWARD;
            } else {
                direction = toEaConnectorDirection(sDirection);
            }
            // In dump terms, the start end is navigable for BACKWARD or BOTH and the end side for
            // FORWARD or BOTH; NONE leaves both ends non-navigable.
            final boolean srcIsNavigable = (direction == EaConnectorDirection.BACKWARD) || (direction == EaConnectorDirection.BOTH);
            final boolean dstIsNavigable = (direction == EaConnectorDirection.FORWARD) || (direction == EaConnectorDirection.BOTH);
            // Cardinalities here come from a single text each, unlike attributes, which combine
            // two bounds.
            final EaCardinality srcCardinality = EaCardinality.of(srcCard);
            final EaCardinality dstCardinality = EaCardinality.of(dstCard);

            // Either lookup can return null; both are checked below so that a row missing both
            // ends yields two issues.
            final EaObject startObject = model.getObjectOrNull(startObjectId);
            final EaObject endObject = model.getObjectOrNull(endObjectId);

            final String anchor = "Connector_ID=" + id;
            // An unrecognized type produces no issue, only a warning, and the row is skipped by
            // the test below.
            if (type == null) {
                LOGGER.warn("Unrecognized connector type {}", sType);
            }
            if (startObject == null) {
                issues.issue(EaIssue.builder()
                                    .rule(EapObjectIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find start object with id " + startObjectId + " for connector " + id + "." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + CONNECTOR)
                                                      .anchor(anchor)
                                                      .build())
                                    .build());
            }
            if (endObject == null) {
                issues.issue(EaIssue.builder()
                                    .rule(EapObjectIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find end object with id " + endObjectId + " for connector " + id + "." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + CONNECTOR)
                                                      .anchor(anchor)
                                                      .build())
                                    .build());
            }
            // A connector is built only when its type is known and both ends exist.
            if ((type != null) && (startObject != null) && (endObject != null)) {
                // Tests whether the type accepts the kinds of the start and end objects in dump
                // order; only ANNOTATION uses this to choose its orientation.
                final boolean isRawCompliant = type.isCompliantWith(startObject.getClass(), endObject.getClass());
                // Generalization, implementation, dependency and association keep dump order; an
                // annotation keeps it only if that order is compliant; an aggregation is always
                // reversed. For example, an aggregation with Start_Object_ID 10, End_Object_ID 20,
                // SourceCard 0..* and DestCard 1 gets source 20 with cardinality 1 and target 10
                // with 0..*.
                final boolean forward = (type == EaConnectorType.GENERALIZATION)
                        || (type == EaConnectorType.IMPLEMENTATION)
                        || (type == EaConnectorType.DEPENDENCY)
                        || ((type == EaConnectorType.ANNOTATION) && isRawCompliant)
                        || (type == EaConnectorType.ASSOCIATION);
                final EaObject sourceObject = forward ? startObject : endObject;
                final EaObject targetObject = forward ? endObject : startObject;
                // Rechecked after orientation, so an annotation reversed because its dump order
                // failed is rejected if the reverse also fails.
                if (!type.isCompliantWith(sourceObject.getClass(), targetObject.getClass())) {
                    issues.issue(EaIssue.builder()
                                        .rule(EapConnectorMustBeValid.RULE)
                                        .project(eap.getName())
                                        .description("Cannot connect " + sourceObject.getClass().getSimpleName()
                                                + " to " + targetObject.getClass().getSimpleName()
                                                + " when type is " + type
                                                + " for connector " + id + "." + IGNORE_ROW)
                                        .location(Location.builder()
                                                          .path(TABLE_AT + CONNECTOR)
                                                          .anchor(anchor)
                                                          .build())
                                        .build());
                } else {
                    // The direction is stored as computed, while every end-specific value follows
                    // the chosen source and target. Continuing the aggregation example with
                    // forceDirection, direction is BACKWARD, the source (object 20) is not
                    // navigable and the target (object 10) is.
                    model.connector()
                         .id(id)
                         .type(type)
                         .subtype(subtype)
                         .direction(direction)
                         .name(name)
                         .notes(notes)
                         .source()
                         .object(sourceObject)
                         .notes(forward ? srcRoleNote : dstRoleNote)
                         .role(forward ? srcRole : dstRole)
                         .cardinality(forward ? srcCardinality : dstCardinality)
                         .isNavigable(forward ? srcIsNavigable : dstIsNavigable)
                         .isOrdered(forward ? toOrdered(srcIsOrdered) : toOrdered(dstIsOrdered))
                         .back()
                         .target()
                         .object(targetObject)
                         .notes(forward ? dstRoleNote : srcRoleNote)
                         .role(forward ? dstRole : srcRole)
                         .cardinality(forward ? dstCardinality : srcCardinality)
                         .isNavigable(forward ? dstIsNavigable : srcIsNavigable)
                         .isOrdered(forward ? toOrdered(dstIsOrdered) : toOrdered(srcIsOrdered))
                         .back()
                         .build();
                }
            }
        }
    }

    /**
     * Attaches each connector constraint to the connector whose id equals ConnectorID, so it must
     * run after loadConnectors; connectors skipped there leave their constraints reported here.
     */
    private void loadConnectorsConstraints() throws IOException {
        final File file = getFile(CONNECTOR_CONSTRAINT);
        log("Load connectors constraints " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        final Header actual = Header.builder().names(rows.get(0)).build();
        assertMandatory(CONNECTOR_CONSTRAINT_HEADER, actual);

        final List<Row> constraintsData = rows.subList(1, rows.size());
        for (final Row data : constraintsData) {
            final int connectorId = data.getValueAsInteger(actual.getMatchingIndex(CONNECTOR_CONSTRAINT_CONNECTOR_ID), -1);
            final String specification = data.getValue(actual.getMatchingIndex(CONNECTOR_CONSTRAINT_SPECIFICATION));
            final String type = data.getValue(actual.getMatchingIndex(CONNECTOR_CONSTRAINT_TYPE));
            final String notes = data.getValue(actual.getMatchingIndex(CONNECTOR_CONSTRAINT_NOTES));

            // Only connectors actually built by loadConnectors can be found; rows for dropped
            // connectors land in the issue branch.
            final EaConnector owner = model.getConnectorOrNull(connectorId);
            if (owner == null) {
                issues.issue(EaIssue.builder()
                                    .rule(EapConnectorIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find connector with id " + connectorId + " for constraint '" + specification + "'." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + CONNECTOR_CONSTRAINT)
                                                      .anchor(CONNECTOR_CONSTRAINT_CONNECTOR_ID + "@" + connectorId)
                                                      .build())
                                    .build());
            } else {
                owner.constraint()
                     .specification(specification)
                     .type(type)
                     .notes(notes)
                     .build();
            }
        }
    }

    /**
     * Attaches each connector tag to the connector whose id equals ElementID, after
     * loadConnectors; tags of dropped connectors are reported and skipped.
     */
    private void loadConnectorsTags() throws IOException {
        final File file = getFile(CONNECTOR_TAG);
        log("Load connectors tags " + file);
        final List<Row> rows = loader.load(file, null, 0);
        assertNotEmptyRows(file, rows);
        final Header actual = Header.builder().names(rows.get(0)).build();
        assertMandatory(CONNECTOR_TAG_HEADER, actual);

        final List<Row> tagsData = rows.subList(1, rows.size());
        for (final Row data : tagsData) {
            final int id = data.getValueAsInteger(actual.getMatchingIndex(CONNECTOR_TAG_ID), -1);
            final int parentId = data.getValueAsInteger(actual.getMatchingIndex(CONNECTOR_TAG_PARENT_ID), -1);
            final String name = data.getValue(actual.getMatchingIndex(CONNECTOR_TAG_NAME));
            final String value = data.getValue(actual.getMatchingIndex(CONNECTOR_TAG_VALUE));
            final String notes = data.getValue(actual.getMatchingIndex(CONNECTOR_TAG_NOTES));

            // Looked up among built connectors only, as for connector constraints.
            final EaConnector parent = model.getConnectorOrNull(parentId);
            if (parent == null) {
                issues.issue(EaIssue.builder()
                                    .rule(EapConnectorIdMustBeValid.RULE)
                                    .project(eap.getName())
                                    .description("Cannot find connector with id " + parentId + "\nfor tag [" + id + " " + name + " " + value + "]." + IGNORE_ROW)
                                    .location(Location.builder()
                                                      .path(TABLE_AT + CONNECTOR_TAG)
                                                      .anchor(CONNECTOR_TAG_ID + "@" + id)
                                                      .build())
                                    .build());
            } else {
                parent.tag()
                      .id(id)
                      .name(name)
                      .value(value)
                      .notes(notes)
                      .build();
            }
        }
    }

    /**
     * Each call returns a fresh builder with its defaults.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the settings for one converter; build() can be called more than once, each call
     * giving an independent converter.
     */
    public static final class Builder {
        /**
         * Default author handed to EaModel when none is set.
         */
        private String author = "???";
        /**
         * Must be set before load(), because its name labels every issue.
         */
        private File eap;
        /**
         * Directory containing the dump files; getFile resolves every table against it.
         */
        private File dir;
        /**
         * Dumps are expected as XLSX unless another kind is set; the kind supplies the file
         * extension used by getFile.
         */
        private WorkbookKind kind = WorkbookKind.XLSX;
        /**
         * Left null, the dump files are looked up without any prefix.
         */
        private String basename;
        private boolean verbose = false;
        /**
         * Off by default, so aggregation direction comes from the dump's Direction column.
         */
        private boolean forceDirection = false;

        private Builder() {
        }

        public Builder author(String author) {
            this.author = author;
            return this;
        }

        public Builder eap(File eap) {
            this.eap = eap;
            return this;
        }

        public Builder dir(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder kind(WorkbookKind kind) {
            this.kind = kind;
            return this;
        }

        public Builder basename(String basename) {
            this.basename = basename;
            return this;
        }

        public Builder verbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        public Builder forceDirection(boolean forceDirection) {
            this.forceDirection = forceDirection;
            return this;
        }

        /**
         * No setting is validated here; missing eap or dir surface only when load() runs.
         */
        public EaDumpToEaModel build() {
            return new EaDumpToEaModel(this);
        }
    }
}
