/*
 * Produces one data module file for each package that directly holds at least one EaType and whose
 * root package is not the builtin one. Each module describes the package, then each of its types
 * with an attribute definition list and a list of the connectors leaving that type. The helpers
 * levelledPara, definitionList, para and write build the module skeleton and are also used by the
 * glossary writer.
 */
package cdc.asd.specgen;

import cdc.asd.model.ea.EaAttribute;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaObject;
import cdc.asd.model.ea.EaPackage;
import cdc.asd.model.ea.EaType;
import cdc.asd.model.ea.io.EaModelXmlIo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the spec data modules of an EA model: one a package that directly holds classes or
 * interfaces, the builtin package left out.
 */
public final class S1000DXmlIo {
    private S1000DXmlIo() {
    }

    public static void save(File dir,
                            String basename,
                            EaModel model) throws IOException {
        // getAllObjects includes nested packages, so each qualifying package at any depth gets its
        // own file, and packages holding only sub-packages are skipped.
        for (final EaObject object : model.getAllObjects()) {
            if (object instanceof EaPackage
                    && !EaModel.BUILTIN.equals(object.getRootPackage().getName())
                    && ((EaPackage) object).getChildren().stream().anyMatch(EaType.class::isInstance)) {
                write(dir,
                      basename,
                      object.getQName().replaceAll("[^\\p{L}\\p{N}]+", "-") + ".xml",
                      object.getName(),
                      "Data model",
                      description -> addPackage(description, (EaPackage) object));
            }
        }
    }

    /**
     * Only direct EaType children are described here; nested packages get their own modules from
     * save.
     */
    private static void addPackage(Element description,
                                   EaPackage pack) {
        final Element packPara = levelledPara(description, pack.getName(), pack.getNotes());
        for (final EaObject child : pack.getChildren()) {
            if (child instanceof EaType) {
                final Element typePara = levelledPara(packPara, child.getName(), child.getNotes());
                definitionList(typePara,
                               child.getAttributes(),
                               EaAttribute::getName,
                               a -> join(a.getType() == null ? null : a.getType().getName(),
                                         a.getCardinality(),
                                         a.getNotes()));
                // Scans every connector of the model for each type and keeps those whose source
                // end is this very object, compared by identity. Each one is rendered as its type,
                // target name, target role and target cardinality.
                final List<String> links =
                        child.getModel()
                             .getConnectors()
                             .stream()
                             .filter(c -> c.getSource().getObject() == child)
                             .map(c -> join(c.getType(),
                                            c.getTarget().getObject().getName(),
                                            c.getTarget().getRole(),
                                            c.getTarget().getCardinality()))
                             .collect(Collectors.toList());
                // The randomList is left out when the type has no outgoing connector.
                if (!links.isEmpty()) {
                    final Element list = EaModelXmlIo.add(typePara, "randomList");
                    links.forEach(link -> para(EaModelXmlIo.add(list, "listItem"), link));
                }
            }
        }
    }

    /**
     * @return The non-empty texts of {@code parts}, joined with ", ".
     */
    private static String join(Object... parts) {
        // Example: join("String", null, "", "note") gives "String, note".
        return Stream.of(parts)
                     .filter(Objects::nonNull)
                     .map(Object::toString)
                     .filter(s -> !s.isEmpty())
                     .collect(Collectors.joining(", "));
    }

    /**
     * Adds a para holding {@code text}, unless it is null or empty.
     */
    static void para(Element parent,
                     String text) {
        if (text != null && !text.isEmpty()) {
            EaModelXmlIo.add(parent, "para").setTextContent(text);
        }
    }

    /**
     * Adds a levelledPara with a title and, when notes is non-empty, a para, and returns it so
     * callers can nest more paragraphs inside.
     */
    static Element levelledPara(Element parent,
                                String title,
                                String notes) {
        final Element element = EaModelXmlIo.add(parent, "levelledPara");
        EaModelXmlIo.add(element, "title").setTextContent(title);
        para(element, notes);
        return element;
    }

    /**
     * Adds a definitionList of {@code items}, unless there is none.
     */
    static <T> void definitionList(Element parent,
                                   List<T> items,
                                   Function<T, String> term,
                                   Function<T, String> definition) {
        if (!items.isEmpty()) {
            final Element list = EaModelXmlIo.add(parent, "definitionList");
            for (final T t : items) {
                final Element item = EaModelXmlIo.add(list, "definitionListItem");
                // The term is always written, but an empty definition leaves listItemDefinition
                // without a para.
                EaModelXmlIo.add(item, "listItemTerm").setTextContent(term.apply(t));
                para(EaModelXmlIo.add(item, "listItemDefinition"), definition.apply(t));
            }
        }
    }

    /**
     * Writes a data module to the file {@code name} of {@code dir}, after {@code basename} and a
     * dash when not empty; {@code content} fills its description.
     */
    static void write(File dir,
                      String basename,
                      String name,
                      String techName,
                      String infoName,
                      Consumer<Element> content) throws IOException {
        // Basename "spec" and name "glossary.xml" give spec-glossary.xml.
        final File file = new File(dir, basename == null || basename.isEmpty() ? name : basename + "-" + name);
        final Document doc = EaModelXmlIo.newDocument();
        // title walks down the chain and ends at dmTitle under dmodule, identAndStatusSection,
        // dmAddress and dmAddressItems; both names go there.
        Element title = EaModelXmlIo.add(doc, "dmodule");
        for (final String step : List.of("identAndStatusSection", "dmAddress", "dmAddressItems", "dmTitle")) {
            title = EaModelXmlIo.add(title, step);
        }
        EaModelXmlIo.add(title, "techName").setTextContent(techName);
        EaModelXmlIo.add(title, "infoName").setTextContent(infoName);
        // dmodule is the document element, so content, holding description, becomes its second
        // child after identAndStatusSection.
        content.accept(EaModelXmlIo.add(EaModelXmlIo.add(doc.getDocumentElement(), "content"), "description"));
        EaModelXmlIo.write(doc, file);
    }
}
