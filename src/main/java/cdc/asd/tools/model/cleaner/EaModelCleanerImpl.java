/*
 * Makes a cleaned copy of an EaModel with every id kept and each reference rebuilt against the
 * copy. An instance holds the enabled hints, the source and the new target. copy fills the target
 * in three passes: objects by recursive descent through packages, then the attributes of all
 * objects, then connectors, because the last two look up copied objects by id. The notes of every
 * item go through the enabled text hints in a fixed order, tag values may be trimmed, and ref tags
 * may be split into several tags.
 */
package cdc.asd.tools.model.cleaner;

import cdc.asd.model.ea.EaAttribute;
import cdc.asd.model.ea.EaClass;
import cdc.asd.model.ea.EaConnector;
import cdc.asd.model.ea.EaConnectorEnd;
import cdc.asd.model.ea.EaConstraint;
import cdc.asd.model.ea.EaGlobalConstraint;
import cdc.asd.model.ea.EaInterface;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaObject;
import cdc.asd.model.ea.EaPackage;
import cdc.asd.model.ea.EaTag;
import cdc.asd.model.ea.EaTrash;
import cdc.asd.model.ea.EaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a cleaned copy of an EA model: notes without HTML tags, entities or extra spaces, tag
 * values without extra spaces, and ref tags split into one tag a ref.
 */
public final class EaModelCleanerImpl {
    /** Name of the tags that hold references. */
    public static final String REF = "ref";

    /**
     * Matches one tag that starts with a letter, opening or closing, up to the next ">"; a "<"
     * followed by a space is left alone. Example: "a<br/>b" gives "ab".
     */
    private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][^<>]*>");
    /**
     * The alternatives equal the keys of ENTITIES, so the lookup in clean always finds a value.
     */
    private static final Pattern HTML_ENTITY = Pattern.compile("&(lt|gt|amp|quot|apos|#39|nbsp);");
    private static final Map<String, String> ENTITIES = Map.of("lt", "<",
                                                               "gt", ">",
                                                               "amp", "&",
                                                               "quot", "\"",
                                                               "apos", "'",
                                                               "#39", "'",
                                                               "nbsp", " ");
    /**
     * A ref separator is a comma, a semicolon, a carriage return or a line feed.
     */
    private static final Pattern REF_SEPARATOR = Pattern.compile("[,;\\r\\n]");

    /** The hints that apply to notes, in the order they apply. */
    public static final List<Hint> TEXT_HINTS = List.of(Hint.REMOVE_HTML_TAGS,
                                                        Hint.REPLACE_HTML_ENTITIES,
                                                        Hint.REMOVE_EXTRA_SPACES);

    /**
     * SPLIT_TAGS affects only tag values, REMOVE_EXTRA_SPACES applies to both notes and tag
     * values, and the other two apply only to notes.
     */
    public enum Hint {
        REMOVE_EXTRA_SPACES,
        REMOVE_HTML_TAGS,
        REPLACE_HTML_ENTITIES,
        SPLIT_TAGS
    }

    /**
     * Enabled hints; any hint not in this set is skipped.
     */
    private final Set<Hint> hints;
    private final EaModel source;
    /**
     * The copy being built; the constructor gives it only the source author.
     */
    private final EaModel target;

    private EaModelCleanerImpl(EaModel source,
                               Set<Hint> hints) {
        this.hints = hints;
        this.source = source;
        this.target = new EaModel(source.getAuthor());
    }

    /**
     * @param model The model to clean, left unchanged.
     * @param hints The cleaning hints.
     * @return A cleaned copy of {@code model}, with the same items, ids and references.
     */
    public static EaModel clean(EaModel model,
                                Set<Hint> hints) {
        // Each call uses a fresh instance, so no target model is shared between calls.
        return new EaModelCleanerImpl(model, hints).copy();
    }

    public static EaModel clean(EaModel model,
                                Hint... hints) {
        // EnumSet collapses repeated hints.
        final Set<Hint> set = EnumSet.noneOf(Hint.class);
        Collections.addAll(set, hints);
        return clean(model, set);
    }

    /**
     * Applies one text hint (SPLIT_TAGS leaves the text unchanged).
     *
     * @param text The text, possibly {@code null}.
     * @param hint The hint.
     * @return The cleaned {@code text}.
     */
    public static String clean(String text,
                               Hint hint) {
        if (text == null) {
            return null;
        }
        switch (hint) {
        case REMOVE_HTML_TAGS:
            return HTML_TAG.matcher(text).replaceAll("");
        case REPLACE_HTML_ENTITIES:
            // quoteReplacement keeps the mapped text literal, so replaceAll does not read a "$" or
            // "\" in it as group syntax.
            return HTML_ENTITY.matcher(text).replaceAll(m -> Matcher.quoteReplacement(ENTITIES.get(m.group(1))));
        case REMOVE_EXTRA_SPACES:
            // strip trims only leading and trailing whitespace; spaces inside the text stay.
            return text.strip();
        default:
            return text;
        }
    }

    /**
     * @param value A ref tag value.
     * @return The refs of {@code value}, separated by commas, semicolons or line breaks, trimmed,
     *         without empty ones.
     */
    public static List<String> splitRefs(String value) {
        final List<String> refs = new ArrayList<>();
        // Example: "A, B;\nC;" splits to [A, B, C], and blank pieces are dropped. A null value
        // cannot be split, so copyTags checks for null first.
        for (final String ref : REF_SEPARATOR.split(value)) {
            if (!ref.isBlank()) {
                refs.add(ref.strip());
            }
        }
        return refs;
    }

    /**
     * Applies the enabled text hints in TEXT_HINTS order. With all of them enabled, " <p>a &amp;
     * b</p> " becomes " a &amp; b ", then " a & b ", then "a & b". Because tags are removed before
     * entities are replaced, "&lt;b&gt;" ends up as the literal text "<b>".
     */
    private String notes(String text) {
        String result = text;
        for (final Hint hint : TEXT_HINTS) {
            if (hints.contains(hint)) {
                result = clean(result, hint);
            }
        }
        return result;
    }

    private EaModel copy() {
        // Objects come first: root packages get a null parent and the descent is recursive, so
        // every copy exists before anything looks it up by id.
        for (final EaPackage pack : source.getPackages()) {
            copyObject(null, pack);
        }
        // Attributes and connectors come after all objects, which they reference
        for (final EaObject object : source.getAllObjects()) {
            // The copy of an object has the same id, so its owner is found in target, and
            // attribute types are remapped the same way.
            final EaObject owner = target.getObjectOrNull(object.getId());
            for (final EaAttribute attribute : object.getAttributes()) {
                final EaAttribute copy =
                        owner.attribute()
                             .id(attribute.getId())
                             .pos(attribute.getPos())
                             .name(attribute.getName())
                             .visibility(attribute.getVisibility())
                             .stereotype(attribute.getStereotype())
                             .cardinality(attribute.getCardinality())
                             .notes(notes(attribute.getNotes()))
                             .type(attribute.getType() == null ? null : (EaType) target.getObjectOrNull(attribute.getType().getId()))
                             .build();
                // Tags and constraints hang off the built attribute, so they come after build.
                copyTags(attribute.getTags(), copy::tag);
                copyConstraints(attribute.getConstraints(), copy::constraint);
            }
        }
        // Connectors come last, with both ends remapped through copyEnd; only notes are cleaned,
        // and names, roles and types are copied as they are.
        for (final EaConnector connector : source.getConnectors()) {
            final EaConnector.Builder builder = target.connector()
                                                      .id(connector.getId())
                                                      .type(connector.getType())
                                                      .subtype(connector.getSubtype())
                                                      .direction(connector.getDirection())
                                                      .name(connector.getName())
                                                      .notes(notes(connector.getNotes()));
            copyEnd(builder.source(), connector.getSource());
            copyEnd(builder.target(), connector.getTarget());
            final EaConnector copy = builder.build();
            copyConstraints(connector.getConstraints(), copy::constraint);
            copyTags(connector.getTags(), copy::tag);
        }
        return target;
    }

    /**
     * Mirrors the source object kinds; any object that is not a package, class, interface or
     * global constraint is copied as trash.
     */
    private void copyObject(EaPackage parent,
                            EaObject object) {
        final EaObject.Builder<?, ?> builder;
        if (object instanceof EaPackage) {
            builder = parent == null ? target.pack() : parent.pack();
        } else if (object instanceof EaClass) {
            builder = parent.cls()
                            .visibility(((EaClass) object).getVisibility())
                            .isAbstract(((EaClass) object).isAbstract());
        } else if (object instanceof EaInterface) {
            builder = parent.xface()
                            .visibility(((EaInterface) object).getVisibility());
        } else if (object instanceof EaGlobalConstraint) {
            builder = parent.constraint();
        } else {
            builder = parent.trash()
                            .type(((EaTrash) object).getType());
        }
        final EaObject copy = builder.id(object.getId())
                                     .name(object.getName())
                                     .notes(notes(object.getNotes()))
                                     .stereotype(object.getStereotype())
                                     .author(object.getAuthor())
                                     .version(object.getVersion())
                                     .build();
        // Every object gets its tags; only types get constraints, and only packages recurse,
        // passing the copied package as the new parent.
        copyTags(object.getTags(), copy::tag);
        if (object instanceof EaType) {
            copyConstraints(((EaType) object).getConstraints(), ((EaType) copy)::constraint);
        } else if (object instanceof EaPackage) {
            for (final EaObject child : ((EaPackage) object).getChildren()) {
                copyObject((EaPackage) copy, child);
            }
        }
    }

    private void copyEnd(EaConnectorEnd.Builder builder,
                         EaConnectorEnd end) {
        // The end object is replaced by the copy with the same id, so connectors in target never
        // point into source.
        builder.object(target.getObjectOrNull(end.getObject().getId()))
               .notes(notes(end.getNotes()))
               .role(end.getRole())
               .cardinality(end.getCardinality())
               .isNavigable(end.isNavigable())
               .isOrdered(end.isOrdered());
    }

    private void copyTags(List<EaTag> tags,
                          Supplier<EaTag.Builder> owner) {
        // owner supplies a fresh tag builder on the copied item for each tag written.
        for (final EaTag tag : tags) {
            // Trimming runs before splitting, so splitting starts from the stripped value.
            final String value = hints.contains(Hint.REMOVE_EXTRA_SPACES)
                    ? clean(tag.getValue(), Hint.REMOVE_EXTRA_SPACES)
                    : tag.getValue();
            // Splitting applies only to non-null values of tags named ref while SPLIT_TAGS is
            // enabled; otherwise refs is empty.
            final List<String> refs = value != null && hints.contains(Hint.SPLIT_TAGS) && REF.equals(tag.getName())
                    ? splitRefs(value)
                    : List.of();
            // A tag is split only when it yields more than one ref, and each piece becomes its own
            // tag with the same id, name and notes. For example, "A; B" gives two tags, "A" and
            // "B", while "A;" yields one ref, so its tag keeps the value "A;".
            for (final String v : refs.size() > 1 ? refs : Collections.singletonList(value)) {
                owner.get()
                     .id(tag.getId())
                     .name(tag.getName())
                     .value(v)
                     .notes(notes(tag.getNotes()))
                     .build();
            }
        }
    }

    private void copyConstraints(List<EaConstraint> constraints,
                                 Supplier<EaConstraint.Builder> owner) {
        for (final EaConstraint constraint : constraints) {
            // Only constraint notes are cleaned; specification and type are copied unchanged.
            owner.get()
                 .specification(constraint.getSpecification())
                 .type(constraint.getType())
                 .notes(notes(constraint.getNotes()))
                 .build();
        }
    }
}
