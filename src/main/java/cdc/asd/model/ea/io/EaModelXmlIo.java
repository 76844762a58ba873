/*
 * Converts an EaModel to and from an XML file that has one element per model item and each scalar
 * property as an XML attribute, left out when null. Saving walks the packages depth first and
 * writes tags, attributes and constraints inside their owner's element, then appends every
 * connector under the root. Loading follows the same walk but queues attribute and connector
 * construction as Runnables. These run only after every package, class, interface, global
 * constraint and trash object exists, because attributes and connectors point at other objects by
 * id. The public newDocument, add and write helpers are also reused to build other XML documents.
 */
package cdc.asd.model.ea.io;

import cdc.asd.model.ea.EaAttribute;
import cdc.asd.model.ea.EaCardinality;
import cdc.asd.model.ea.EaClass;
import cdc.asd.model.ea.EaConnector;
import cdc.asd.model.ea.EaConnectorDirection;
import cdc.asd.model.ea.EaConnectorEnd;
import cdc.asd.model.ea.EaConnectorSubtype;
import cdc.asd.model.ea.EaConnectorType;
import cdc.asd.model.ea.EaConstraint;
import cdc.asd.model.ea.EaGlobalConstraint;
import cdc.asd.model.ea.EaInterface;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaObject;
import cdc.asd.model.ea.EaPackage;
import cdc.asd.model.ea.EaTag;
import cdc.asd.model.ea.EaTrash;
import cdc.asd.model.ea.EaType;
import cdc.asd.model.ea.EaVisibility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads and writes an EA model as XML: one element an item, each property an attribute, nested as
 * the model is.
 */
public final class EaModelXmlIo {
    /**
     * Element names. save writes each of MODEL to TARGET, and load checks each of them except
     * MODEL by tag name.
     */
    private static final String MODEL = "model";
    private static final String PACKAGE = "package";
    private static final String CLASS = "class";
    private static final String INTERFACE = "interface";
    private static final String GLOBAL_CONSTRAINT = "global-constraint";
    private static final String TRASH = "trash";
    private static final String TAG = "tag";
    private static final String ATTRIBUTE = "attribute";
    private static final String CONSTRAINT = "constraint";
    private static final String CONNECTOR = "connector";
    private static final String SOURCE = "source";
    private static final String TARGET = "target";

    /**
     * XML attribute names shared across element kinds; ID, NAME and NOTES, for example, appear on
     * objects, attributes, tags and connectors.
     */
    private static final String ABSTRACT = "abstract";
    private static final String AUTHOR = "author";
    private static final String CARDINALITY = "cardinality";
    private static final String DIRECTION = "direction";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String NAVIGABLE = "navigable";
    private static final String NOTES = "notes";
    private static final String OBJECT = "object";
    private static final String ORDERED = "ordered";
    private static final String POS = "pos";
    private static final String ROLE = "role";
    private static final String SPECIFICATION = "specification";
    private static final String STEREOTYPE = "stereotype";
    private static final String SUBTYPE = "subtype";
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String VERSION = "version";
    private static final String VISIBILITY = "visibility";

    private EaModelXmlIo() {
    }

    /**
     * Loads a model. Every object is created before any attribute or connector, so that
     * references resolve whatever their order.
     *
     * @param file The XML file.
     * @return The loaded model.
     * @throws IOException When {@code file} cannot be read or parsed.
     */
    public static EaModel load(File file) throws IOException {
        final Element root;
        // Parser errors are wrapped so callers face a single checked exception; parse itself
        // already throws IOException for an unreadable file.
        try {
            root = DocumentBuilderFactory.newInstance()
                                         .newDocumentBuilder()
                                         .parse(file)
                                         .getDocumentElement();
        } catch (final ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot load " + file, e);
        }
        // The root element carries the model author, which is null when the attribute is absent.
        final EaModel model = new EaModel(get(root, AUTHOR));
        // Deferred work holds connector loads queued here and attribute loads queued by
        // loadObject. Running it after the loop means every id passed to getObjectOrNull already
        // belongs to a built object, whatever order the elements have in the file.
        final List<Runnable> later = new ArrayList<>();
        for (final Element child : children(root)) {
            // Top-level connectors are queued, and other root children go to loadObject with a
            // null parent, which creates a package directly on the model.
            if (CONNECTOR.equals(child.getTagName())) {
                later.add(() -> loadConnector(model, child));
            } else {
                loadObject(model, null, child, later);
            }
        }
        // Runs the queued loads in queue order; by now every object exists.
        later.forEach(Runnable::run);
        return model;
    }

    /**
     * Builds one object from its element under parent, which is null for a root package. It then
     * walks the children: tags and constraints are attached at once, attributes are queued in
     * later, and in a package any other child element recurses with this package as parent.
     */
    private static void loadObject(EaModel model,
                                   EaPackage parent,
                                   Element element,
                                   List<Runnable> later) {
        final EaObject.Builder<?, ?> builder;
        // The tag name picks the builder, and each kind gets its own properties here before the
        // shared ones below.
        switch (element.getTagName()) {
        case PACKAGE:
            builder = parent == null ? model.pack() : parent.pack();
            break;
        case CLASS:
            // A missing abstract attribute reads as false, because Boolean.parseBoolean returns
            // false for null.
            builder = parent.cls()
                            .visibility(visibility(element))
                            .isAbstract(Boolean.parseBoolean(get(element, ABSTRACT)));
            break;
        case INTERFACE:
            builder = parent.xface()
                            .visibility(visibility(element));
            break;
        case GLOBAL_CONSTRAINT:
            builder = parent.constraint();
            break;
        case TRASH:
            builder = parent.trash()
                            .type(get(element, TYPE));
            break;
        default:
            // Tags, attributes and constraints are loaded with their owner
            return;
        }
        // These are the shared properties. The id is required, since integer parses it
        // unconditionally, while the other values stay null when their attribute is absent.
        final EaObject object = builder.id(integer(element, ID))
                                       .name(get(element, NAME))
                                       .notes(get(element, NOTES))
                                       .stereotype(get(element, STEREOTYPE))
                                       .author(get(element, AUTHOR))
                                       .version(get(element, VERSION))
                                       .build();
        // Tags and constraints keep their order within the element because each is built as soon
        // as it is met.
        for (final Element child : children(element)) {
            if (TAG.equals(child.getTagName())) {
                loadTag(object.tag(), child);
            } else if (CONSTRAINT.equals(child.getTagName())) {
                // A constraint child is read as a type constraint, so the object is cast to
                // EaType.
                loadConstraint(((EaType) object).constraint(), child);
            } else if (ATTRIBUTE.equals(child.getTagName())) {
                // Attributes wait for the deferred pass because their type attribute names another
                // object by id, and that object may appear later in the file.
                later.add(() -> loadAttribute(object, child));
            } else if (object instanceof EaPackage) {
                loadObject(model, (EaPackage) object, child, later);
            }
        }
    }

    /**
     * Builds one attribute of owner and runs only from the deferred pass in load. The type
     * attribute holds an object id, resolved through the owner's model and cast to EaType:
     * type="42" gives the object with id 42, and an absent type leaves the attribute untyped.
     */
    private static void loadAttribute(EaObject owner,
                                      Element element) {
        final String typeId = get(element, TYPE);
        final EaAttribute attribute =
                owner.attribute()
                     .id(integer(element, ID))
                     .pos(integer(element, POS))
                     .name(get(element, NAME))
                     .visibility(visibility(element))
                     .stereotype(get(element, STEREOTYPE))
                     .cardinality(EaCardinality.of(get(element, CARDINALITY)))
                     .notes(get(element, NOTES))
                     .type(typeId == null ? null : (EaType) owner.getModel().getObjectOrNull(Integer.parseInt(typeId)))
                     .build();
        // Tag children become tags, and any other child element is read as a constraint.
        for (final Element child : children(element)) {
            if (TAG.equals(child.getTagName())) {
                loadTag(attribute.tag(), child);
            } else {
                loadConstraint(attribute.constraint(), child);
            }
        }
    }

    /**
     * Builds one connector from a queued element; its ends name objects by id, so this runs only
     * after all objects exist.
     */
    private static void loadConnector(EaModel model,
                                      Element element) {
        // Subtype and direction are optional enum names. The type is required, because valueOf
        // throws for a null or unknown name.
        final String subtype = get(element, SUBTYPE);
        final String direction = get(element, DIRECTION);
        final EaConnector.Builder builder =
                model.connector()
                     .id(integer(element, ID))
                     .type(EaConnectorType.valueOf(get(element, TYPE)))
                     .subtype(subtype == null ? null : EaConnectorSubtype.valueOf(subtype))
                     .direction(direction == null ? null : EaConnectorDirection.valueOf(direction))
                     .name(get(element, NAME))
                     .notes(get(element, NOTES));
        // Children are scanned twice: the ends must be set on the builder before build, while tags
        // and constraints attach to the built connector.
        final List<Element> children = children(element);
        for (final Element child : children) {
            if (SOURCE.equals(child.getTagName()) || TARGET.equals(child.getTagName())) {
                // Source and target share one block, and only the chosen end builder differs.
                final EaConnectorEnd.Builder end = SOURCE.equals(child.getTagName()) ? builder.source() : builder.target();
                // The object attribute is a required id, and navigable and ordered default to
                // false when absent.
                end.object(model.getObjectOrNull(integer(child, OBJECT)))
                   .notes(get(child, NOTES))
                   .role(get(child, ROLE))
                   .cardinality(EaCardinality.of(get(child, CARDINALITY)))
                   .isNavigable(Boolean.parseBoolean(get(child, NAVIGABLE)))
                   .isOrdered(Boolean.parseBoolean(get(child, ORDERED)));
            }
        }
        final EaConnector connector = builder.build();
        for (final Element child : children) {
            if (TAG.equals(child.getTagName())) {
                loadTag(connector.tag(), child);
            } else if (CONSTRAINT.equals(child.getTagName())) {
                loadConstraint(connector.constraint(), child);
            }
        }
    }

    /**
     * Sets a tag's required id and its optional name, value and notes on a builder supplied by the
     * owner.
     */
    private static void loadTag(EaTag.Builder builder,
                                Element element) {
        builder.id(integer(element, ID))
               .name(get(element, NAME))
               .value(get(element, VALUE))
               .notes(get(element, NOTES))
               .build();
    }

    /**
     * Works like loadTag for constraints, which carry no id.
     */
    private static void loadConstraint(EaConstraint.Builder builder,
                                       Element element) {
        builder.specification(get(element, SPECIFICATION))
               .type(get(element, TYPE))
               .notes(get(element, NOTES))
               .build();
    }

    /**
     * Returns only the element children, in document order, skipping text nodes such as the
     * indentation whitespace that write produces.
     */
    private static List<Element> children(Element element) {
        final List<Element> list = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static String get(Element element,
                              String name) {
        // Maps an absent attribute to null instead of the empty string getAttribute returns.
        // Because set omits nulls on save, optional values read back as null.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static int integer(Element element,
                               String name) {
        // Required integer attribute; an absent or non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(element.getAttribute(name));
    }

    /**
     * Optional visibility: null when absent, otherwise the enum constant with exactly that name.
     */
    private static EaVisibility visibility(Element element) {
        final String s = get(element, VISIBILITY);
        return s == null ? null : EaVisibility.valueOf(s);
    }

    /**
     * Saves a model.
     *
     * @param file The XML file.
     * @param model The model.
     * @throws IOException When {@code file} cannot be written.
     */
    public static void save(File file,
                            EaModel model) throws IOException {
        // The root model element holds the author.
        final Document doc = newDocument();
        final Element root = add(doc, MODEL);
        set(root, AUTHOR, model.getAuthor());
        for (final EaPackage pack : model.getPackages()) {
            saveObject(root, pack);
        }
        // Connectors follow all packages at root level. load defers connectors anyway, so it does
        // not rely on this order.
        for (final EaConnector connector : model.getConnectors()) {
            saveConnector(root, connector);
        }
        write(doc, file);
    }

    /**
     * @return A new empty document.
     * @throws IOException When no document can be created.
     */
    public static Document newDocument() throws IOException {
        // ParserConfigurationException is wrapped so callers handle only IOException.
        try {
            return DocumentBuilderFactory.newInstance()
                                         .newDocumentBuilder()
                                         .newDocument();
        } catch (final ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes a document as indented XML.
     *
     * @param doc The document.
     * @param file The file.
     * @throws IOException When {@code file} cannot be written.
     */
    public static void write(Document doc,
                             File file) throws IOException {
        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indentation adds whitespace text nodes to the output, and children skips them when
            // reading back.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets two spaces per nesting level through the Apache xslt extension output property.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // StreamResult on the File lets the transformer create or overwrite the file.
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        } catch (final TransformerException e) {
            throw new IOException("Cannot write " + file, e);
        }
    }

    /**
     * @param parent The parent node (document or element).
     * @param name The element name.
     * @return A new element named {@code name}, appended to {@code parent}.
     */
    public static Element add(Node parent,
                              String name) {
        // The element is created by the owning document: the parent itself when it is a Document,
        // otherwise the parent's owner. Appending to a Document makes the element its root, which
        // DOM allows only once.
        final Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        final Element element = doc.createElement(name);
        parent.appendChild(element);
        return element;
    }

    private static void set(Element element,
                            String name,
                            Object value) {
        // Null values are omitted so that their absence stands for null; other values are written
        // with toString, so booleans become true or false and ints their decimal form.
        if (value != null) {
            element.setAttribute(name, value.toString());
        }
    }

    /**
     * Writes one object element under parent and recurses into package children, keeping the
     * nesting that load rebuilds.
     */
    private static void saveObject(Element parent,
                                   EaObject object) {
        final Element element;
        // The kinds are tested from package to global constraint, and any other object is written
        // as trash, cast to EaTrash.
        if (object instanceof EaPackage) {
            element = add(parent, PACKAGE);
        } else if (object instanceof EaClass) {
            element = add(parent, CLASS);
            set(element, ABSTRACT, ((EaClass) object).isAbstract());
        } else if (object instanceof EaInterface) {
            element = add(parent, INTERFACE);
        } else if (object instanceof EaGlobalConstraint) {
            element = add(parent, GLOBAL_CONSTRAINT);
        } else {
            element = add(parent, TRASH);
            set(element, TYPE, ((EaTrash) object).getType());
        }
        set(element, ID, object.getId());
        set(element, NAME, object.getName());
        set(element, NOTES, object.getNotes());
        set(element, STEREOTYPE, object.getStereotype());
        set(element, AUTHOR, object.getAuthor());
        set(element, VERSION, object.getVersion());
        // Tags come first, then attributes, then type constraints or package children; load
        // accepts these children in any order.
        saveTags(element, object.getTags());
        for (final EaAttribute attribute : object.getAttributes()) {
            final Element child = add(element, ATTRIBUTE);
            set(child, ID, attribute.getId());
            set(child, POS, attribute.getPos());
            set(child, NAME, attribute.getName());
            set(child, VISIBILITY, attribute.getVisibility());
            set(child, STEREOTYPE, attribute.getStereotype());
            set(child, CARDINALITY, attribute.getCardinality());
            set(child, NOTES, attribute.getNotes());
            set(child, TYPE, attribute.getType() == null ? null : attribute.getType().getId());
            saveTags(child, attribute.getTags());
            saveConstraints(child, attribute.getConstraints());
        }
        // Visibility and constraints belong only to types, while packages carry nested objects
        // instead.
        if (object instanceof EaType) {
            set(element, VISIBILITY, ((EaType) object).getVisibility());
            saveConstraints(element, ((EaType) object).getConstraints());
        } else if (object instanceof EaPackage) {
            for (final EaObject child : ((EaPackage) object).getChildren()) {
                saveObject(element, child);
            }
        }
    }

    private static void saveConnector(Element parent,
                                      EaConnector connector) {
        // Type, subtype and direction are written with toString, and load reads them back with
        // valueOf.
        final Element element = add(parent, CONNECTOR);
        set(element, ID, connector.getId());
        set(element, TYPE, connector.getType());
        set(element, SUBTYPE, connector.getSubtype());
        set(element, DIRECTION, connector.getDirection());
        set(element, NAME, connector.getName());
        set(element, NOTES, connector.getNotes());
        // Both end elements are always written, before constraints and tags.
        saveEnd(add(element, SOURCE), connector.getSource());
        saveEnd(add(element, TARGET), connector.getTarget());
        saveConstraints(element, connector.getConstraints());
        saveTags(element, connector.getTags());
    }

    /**
     * Stores the end object by its id, so the end must have an object; the two flags are always
     * written.
     */
    private static void saveEnd(Element element,
                                EaConnectorEnd end) {
        set(element, OBJECT, end.getObject().getId());
        set(element, NOTES, end.getNotes());
        set(element, ROLE, end.getRole());
        set(element, CARDINALITY, end.getCardinality());
        set(element, NAVIGABLE, end.isNavigable());
        set(element, ORDERED, end.isOrdered());
    }

    private static void saveTags(Element parent,
                                 List<EaTag> tags) {
        // Each tag keeps its id, and a null value or null notes is omitted.
        for (final EaTag tag : tags) {
            final Element element = add(parent, TAG);
            set(element, ID, tag.getId());
            set(element, NAME, tag.getName());
            set(element, VALUE, tag.getValue());
            set(element, NOTES, tag.getNotes());
        }
    }

    private static void saveConstraints(Element parent,
                                        List<EaConstraint> constraints) {
        // Constraints carry no id, only specification, type and notes.
        for (final EaConstraint constraint : constraints) {
            final Element element = add(parent, CONSTRAINT);
            set(element, SPECIFICATION, constraint.getSpecification());
            set(element, TYPE, constraint.getType());
            set(element, NOTES, constraint.getNotes());
        }
    }
}
