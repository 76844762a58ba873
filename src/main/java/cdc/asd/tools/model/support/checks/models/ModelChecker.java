/*
 * Checks the free text of an EA model against the cleaning hints of EaModelCleanerImpl without
 * changing the model. check walks every object, then that object's attributes, then every
 * connector. It hands each element's path, notes and tags to one Checker that holds the project,
 * the issue collector and the stats. For each text, the Checker picks the rule mapped to a hint
 * and decides pass or fail, either by cleaning the text or by splitting its refs. It records the
 * outcome in the stats and reports each failure as an EaIssue located by element path and note or
 * tag name.
 */
package cdc.asd.tools.model.support.checks.models;

import cdc.asd.model.ea.EaAttribute;
import cdc.asd.model.ea.EaConnector;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaObject;
import cdc.asd.model.ea.EaTag;
import cdc.asd.tools.model.cleaner.EaModelCleanerImpl;
import cdc.asd.tools.model.cleaner.EaModelCleanerImpl.Hint;
import cdc.asd.tools.model.support.EaIssue;
import cdc.issues.Issue;
import cdc.issues.IssueSeverity;
import cdc.issues.IssuesCollector;
import cdc.issues.checks.CheckStats;
import cdc.issues.locations.Location;
import cdc.issues.rules.Rule;

import java.util.List;
import java.util.Map;

/**
 * Reports what EaModelCleaner would fix, one rule a cleaning hint: a text fails a rule when the
 * cleaner's hint would change it.
 */
public final class ModelChecker {
    /**
     * Callers read stats counts by these exact rule instances, so they must stay the objects that
     * text records under. Each one is MAJOR.
     */
    public static final Rule NOTES_MUST_NOT_HAVE_HTML_TAGS = new Rule("NotesMustNotHaveHtmlTags", IssueSeverity.MAJOR);
    public static final Rule NOTES_MUST_NOT_HAVE_HTML_ENTITIES = new Rule("NotesMustNotHaveHtmlEntities", IssueSeverity.MAJOR);
    public static final Rule TEXT_MUST_NOT_HAVE_EXTRA_SPACES = new Rule("TextMustNotHaveExtraSpaces", IssueSeverity.MAJOR);
    public static final Rule REF_TAG_MUST_HAVE_ONE_REF = new Rule("RefTagMustHaveOneRef", IssueSeverity.MAJOR);

    /**
     * text looks its rule up by hint, so every hint in EaModelCleanerImpl.TEXT_HINTS, plus
     * REMOVE_EXTRA_SPACES and SPLIT_TAGS, needs an entry here. Map.of rejects a duplicate key at
     * class load.
     */
    private static final Map<Hint, Rule> RULES = Map.of(Hint.REMOVE_HTML_TAGS, NOTES_MUST_NOT_HAVE_HTML_TAGS,
                                                        Hint.REPLACE_HTML_ENTITIES, NOTES_MUST_NOT_HAVE_HTML_ENTITIES,
                                                        Hint.REMOVE_EXTRA_SPACES, TEXT_MUST_NOT_HAVE_EXTRA_SPACES,
                                                        Hint.SPLIT_TAGS, REF_TAG_MUST_HAVE_ONE_REF);
    /**
     * Anchor for the notes text, so a notes failure is located as path:notes, e.g.
     * Root::Sub::A:notes.
     */
    private static final String NOTES = "notes";

    private ModelChecker() {
    }

    /**
     * Checks the notes and tag values of every object, attribute and connector, counting each
     * check in {@code stats} and reporting each failure in {@code issues}.
     */
    public static void check(String project,
                             EaModel model,
                             IssuesCollector<Issue> issues,
                             CheckStats<Location> stats) {
        // One Checker serves every element, so all checks land in the same stats and collector.
        final Checker checker = new Checker(project, issues, stats);
        for (final EaObject object : model.getAllObjects()) {
            // An object is checked before its own attributes, and all objects before any
            // connector; this fixes the order issues are reported in.
            checker.item(object.getQName(), object.getNotes(), object.getTags());
            for (final EaAttribute attribute : object.getAttributes()) {
                // An attribute's path is its owner's qualified name, '@' and its name, e.g.
                // Root::Sub::A@x.
                checker.item(object.getQName() + "@" + attribute.getName(),
                             attribute.getNotes(),
                             attribute.getTags());
            }
        }
        for (final EaConnector connector : model.getConnectors()) {
            // Connectors have no qualified name, so their path is built from the id, e.g.
            // CONNECTOR@1.
            checker.item("CONNECTOR@" + connector.getId(), connector.getNotes(), connector.getTags());
        }
    }

    /**
     * Carries the values shared by every check, so item and text receive only per-element data.
     */
    private static final class Checker {
        private final String project;
        private final IssuesCollector<Issue> issues;
        private final CheckStats<Location> stats;

        Checker(String project,
                IssuesCollector<Issue> issues,
                CheckStats<Location> stats) {
            this.project = project;
            this.issues = issues;
            this.stats = stats;
        }

        /**
         * Notes are run through every text hint. A tag value gets only the extra-spaces check,
         * plus the one-ref check when the tag's name is REF. For example, a REF tag valued R1,R2
         * passes the spaces check but fails the one-ref check.
         */
        void item(String path,
                  String notes,
                  List<EaTag> tags) {
            // Each hint is checked separately, so one note can fail several rules at once, e.g.
            // both HTML tags and HTML entities in '<b>A</b>&amp;'.
            for (final Hint hint : EaModelCleanerImpl.TEXT_HINTS) {
                text(path, NOTES, notes, hint);
            }
            // Tag values are never checked for HTML tags or entities.
            for (final EaTag tag : tags) {
                text(path, tag.getName(), tag.getValue(), Hint.REMOVE_EXTRA_SPACES);
                // The name comparison is exact and case-sensitive.
                if (EaModelCleanerImpl.REF.equals(tag.getName())) {
                    text(path, tag.getName(), tag.getValue(), Hint.SPLIT_TAGS);
                }
            }
        }

        /**
         * Checks a text, unless null, with the rule of a hint, counts it and reports its failure.
         */
        private void text(String path,
                          String anchor,
                          String text,
                          Hint hint) {
            // A null text is neither counted nor reported, so absent notes or tag values add
            // nothing to the pass counts.
            if (text == null) {
                return;
            }
            final Rule rule = RULES.get(hint);
            // For SPLIT_TAGS the text passes only when it splits into at most one ref: ' A;B\nC,,
            // D ' gives four refs and fails. For every other hint, the text passes when cleaning
            // leaves it equal, so 'AB notes ' fails extra spaces.
            final boolean passed = hint == Hint.SPLIT_TAGS
                    ? EaModelCleanerImpl.splitRefs(text).size() <= 1
                    : text.equals(EaModelCleanerImpl.clean(text, hint));
            // Both the stats and any issue use this location; it prints as path:anchor, e.g.
            // CONNECTOR@1:notes.
            final Location location = Location.builder()
                                              .path(path)
                                              .anchor(anchor)
                                              .build();
            // Every non-null text is counted whether it passed or failed, so a rule's pass and
            // fail counts add up to the texts checked under it.
            stats.add(location, rule, passed);
            if (!passed) {
                // No severity is set, so the issue takes the rule's MAJOR.
                issues.issue(EaIssue.builder()
                                    .rule(rule)
                                    .project(project)
                                    .description("The " + anchor + " of " + path + " breaks " + rule.getName() + ".")
                                    .location(location)
                                    .build());
            }
        }
    }
}
