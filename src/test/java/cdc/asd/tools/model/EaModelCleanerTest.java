/*
 * Runs the EaModelCleaner command line on the test model and reloads its output to check what each
 * option changes. It also tests the cleaning functions directly on sample strings. A run missing
 * its model file must exit with code 1 and write nothing.
 */
package cdc.asd.tools.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.io.EaModelXmlIo;
import cdc.asd.tools.model.cleaner.EaModelCleanerImpl;
import cdc.asd.tools.model.cleaner.EaModelCleanerImpl.Hint;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EaModelCleanerTest {
    private static final String MODEL = "src/test/resources/model.xml";

    /**
     * Every call writes the same out.xml in the test's directory. It asserts exit code 0 before
     * loading, so a failed run stops the test before any value check.
     */
    private static EaModel clean(File tmp,
                                 String option) throws IOException {
        final File output = new File(tmp, "out.xml");
        assertEquals(0, EaModelCleaner.exec("--ea-model-file", MODEL, "--output", output.getPath(), option).getCode());
        return EaModelXmlIo.load(output);
    }

    @Test
    void testAll(@TempDir File tmp) throws IOException {
        final EaModel model = clean(tmp, "--all");
        // With --all, HTML tags are removed before entities are decoded. Part's notes 'A
        // <i>part</i> &lt;b&gt; x  ' lose '<i>' and '</i>' first. Then '&lt;b&gt;' becomes a '<b>'
        // that survives, and the trailing spaces are dropped.
        assertEquals("A part <b> x", model.getObjectOrNull(2).getNotes());
        assertEquals("Parts & items", model.getObjectOrNull(1).getNotes());
        assertEquals("Root package", model.getObjectOrNull(-2).getNotes());
        // The single ref tag 'R1, R2' becomes two tags, R1 and R2.
        assertEquals(List.of("R1", "R2"), model.getObjectOrNull(2).getTags().stream().map(t -> t.getValue()).toList());
        assertEquals("name", model.getAttributeOrNull(1).getTags().get(0).getValue());
        assertEquals("Name of the part", model.getAttributeOrNull(1).getNotes());
    }

    @Test
    void testRemoveHtmlTags(@TempDir File tmp) throws IOException {
        final EaModel model = clean(tmp, "--remove-html-tags");
        // With only this option, entities and the two trailing spaces stay.
        assertEquals("A part &lt;b&gt; x  ", model.getObjectOrNull(2).getNotes());
        assertEquals(1, model.getObjectOrNull(2).getTags().size());
        // Without the extra-spaces option, spaces around tag values are kept.
        assertEquals(" name ", model.getAttributeOrNull(1).getTags().get(0).getValue());
    }

    @Test
    void testRules() {
        // Entities are decoded once: '&amp;lt;' becomes '&lt;', not '<'.
        assertEquals("a <b> &lt; c", EaModelCleanerImpl.clean("a &lt;b&gt; &amp;lt; c", Hint.REPLACE_HTML_ENTITIES));
        // A '<' that does not open a tag is kept as text.
        assertEquals("a < b", EaModelCleanerImpl.clean("a <br/><font color=\"#FF0000\">< b</font>", Hint.REMOVE_HTML_TAGS));
        // Refs are split on semicolons, newlines and commas; pieces are trimmed and empty ones
        // dropped.
        assertEquals(List.of("A", "B", "C", "D"), EaModelCleanerImpl.splitRefs(" A;B\nC,, D "));
    }

    @Test
    void testMissingModel(@TempDir File tmp) {
        final File output = new File(tmp, "out.xml");
        // With no --ea-model-file, the run fails with code 1 before creating the output file.
        assertEquals(1, EaModelCleaner.exec("--output", output.getPath(), "--all").getCode());
        assertFalse(output.exists());
    }
}
