/*
 * Produces the glossary data module. It lists every EaType outside the builtin root package,
 * sorted by name, and all of their attributes, sorted by name and then by owner name, each as a
 * term with its notes in its own definition list. The file is glossary.xml, prefixed by basename,
 * and S1000DXmlIo.write builds the surrounding module.
 */
package cdc.asd.specgen;

import cdc.asd.model.ea.EaAttribute;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaObject;
import cdc.asd.model.ea.EaType;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Writes the glossary data module of an EA model: its classes and interfaces, then their
 * attributes, builtin types left out.
 */
public final class S1000DGlossaryXmlIo {
    /**
     * Null names sort before all others instead of making naturalOrder throw.
     */
    private static final Comparator<String> ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

    private S1000DGlossaryXmlIo() {
    }

    public static void save(File dir,
                            String basename,
                            EaModel model) throws IOException {
        // Keeps EaType instances whose root package is not the builtin one; an unnamed class and
        // one named Zeta end up in the order [unnamed, Zeta].
        final List<EaObject> types =
                model.getAllObjects()
                     .stream()
                     .filter(o -> o instanceof EaType && !EaModel.BUILTIN.equals(o.getRootPackage().getName()))
                     .sorted(Comparator.comparing(EaObject::getName, ORDER))
                     .collect(Collectors.toList());
        // Attributes with equal names are ordered by owner name, matching the "name (owner)" terms
        // written below.
        final List<EaAttribute> attributes =
                types.stream()
                     .flatMap(t -> t.getAttributes().stream())
                     .sorted(Comparator.comparing(EaAttribute::getName, ORDER)
                                       .thenComparing(a -> a.getOwner().getName(), ORDER))
                     .collect(Collectors.toList());
        S1000DXmlIo.write(dir,
                          basename,
                          "glossary.xml",
                          "Glossary",
                          "Glossary",
                          description -> {
                              // Each list sits under its own levelledPara with no notes; an empty
                              // list leaves only the title.
                              S1000DXmlIo.definitionList(S1000DXmlIo.levelledPara(description, "Classes", null),
                                                         types,
                                                         EaObject::getName,
                                                         EaObject::getNotes);
                              S1000DXmlIo.definitionList(S1000DXmlIo.levelledPara(description, "Attributes", null),
                                                         attributes,
                                                         a -> a.getName() + " (" + a.getOwner().getName() + ")",
                                                         EaAttribute::getNotes);
                          });
    }
}
