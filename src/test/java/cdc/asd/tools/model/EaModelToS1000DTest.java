/*
 * Runs the EaModelToS1000D command line on the test model and inspects the XML files it writes.
 * The file names depend on the chosen options and basename. The spec file describes the Parts
 * package's classes, attributes and connectors, the glossary lists terms in order, and --clean
 * strips HTML from notes.
 */
package cdc.asd.tools.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EaModelToS1000DTest {
    private static Set<String> run(Path dir,
                                   String... flags) {
        // The four fixed arguments come first and the flags are copied after them. The run must
        // exit 0, and the names of all files in dir are returned as a set, so an extra or missing
        // file fails the equality checks.
        final String[] args = new String[4 + flags.length];
        args[0] = "--ea-model-file";
        args[1] = "src/test/resources/model.xml";
        args[2] = "--output-dir";
        args[3] = dir.toString();
        System.arraycopy(flags, 0, args, 4, flags.length);
        assertEquals(0, EaModelToS1000D.exec(args).getCode());
        return Set.of(dir.toFile().list());
    }

    private static String read(Path dir,
                               String name) throws IOException {
        return Files.readString(dir.resolve(name));
    }

    @Test
    void testSpecAndGlossary(@TempDir Path dir) throws IOException {
        // With a basename, every file name gets the prefix 'x-'. The spec file is named from the
        // package path S3000L::Parts.
        assertEquals(Set.of("x-S3000L-Parts.xml", "x-glossary.xml"),
                     run(dir, "--spec", "--glossary", "--basename", "x"));
        final String spec = read(dir, "x-S3000L-Parts.xml");
        assertTrue(spec.contains("<techName>Parts</techName>"));
        assertTrue(spec.contains("<title>Part</title>"));
        assertTrue(spec.contains("<listItemTerm>partName</listItemTerm>"));
        // An attribute's paragraph joins type, cardinality and notes with ', '. The notes' HTML is
        // escaped, so '<b>' appears as '&lt;b&gt;'.
        assertTrue(spec.contains("<para>String, 1, Name of the &lt;b&gt;part&lt;/b&gt;</para>"));
        // The connector is listed by type, the Part class, its role and its 0..* cardinality.
        assertTrue(spec.contains("<para>AGGREGATION, Part, part, 0..*</para>"));
        // Builtin types such as String get no section of their own.
        assertFalse(spec.contains("<title>String</title>"));
        final String glossary = read(dir, "x-glossary.xml");
        assertTrue(glossary.contains("<listItemTerm>Assembly</listItemTerm>"));
        assertTrue(glossary.contains("<para>An assembly of parts.</para>"));
        // Attribute terms carry their owning class in parentheses.
        assertTrue(glossary.contains("<listItemTerm>partName (Part)</listItemTerm>"));
        // Terms are ordered, so Assembly must appear before Identified.
        assertTrue(glossary.indexOf(">Assembly<") < glossary.indexOf(">Identified<"));
        assertFalse(glossary.contains(">String<"));
    }

    @Test
    void testDefaultAndClean(@TempDir Path dir) throws IOException {
        // With no flags, only the spec file is written, without a prefix.
        assertEquals(Set.of("S3000L-Parts.xml"), run(dir));
        assertTrue(read(dir, "S3000L-Parts.xml").contains("A &lt;i&gt;part&lt;/i&gt;"));
        // The second run writes into the same directory, replacing the file; run itself checks its
        // exit code.
        run(dir, "--clean");
        final String spec = read(dir, "S3000L-Parts.xml");
        assertFalse(spec.contains("&lt;i&gt;"));
        assertTrue(spec.contains("<para>A part"));
    }
}
