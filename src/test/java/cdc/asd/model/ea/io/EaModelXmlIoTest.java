/*
 * Checks that an EA model survives saving and reloading through EaModelXmlIo unchanged. It also
 * checks that the reloaded model keeps its content: qualified names, tag values, attribute
 * constraints and types, multi-line notes, trash objects, negative model ids and connector ends.
 */
package cdc.asd.model.ea.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import cdc.asd.model.ea.EaClass;
import cdc.asd.model.ea.EaConnector;
import cdc.asd.model.ea.EaModel;
import cdc.asd.model.ea.EaPackage;
import cdc.asd.model.ea.EaTrash;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EaModelXmlIoTest {
    @Test
    void testRoundTrip(@TempDir Path tmp) throws IOException {
        final File first = tmp.resolve("first.xml").toFile();
        final File second = tmp.resolve("second.xml").toFile();
        // Both compared files are written by save. The check is therefore that a save-load-save
        // cycle gives identical text, not that save reproduces the resource byte for byte.
        EaModelXmlIo.save(first, EaModelXmlIo.load(new File("src/test/resources/model.xml")));
        final EaModel model = EaModelXmlIo.load(first);
        EaModelXmlIo.save(second, model);
        assertEquals(Files.readString(first.toPath()), Files.readString(second.toPath()));

        final EaClass part = (EaClass) model.getObjectOrNull(2);
        assertEquals("S3000L::Parts::Part", part.getQName());
        assertEquals("R1, R2", part.getTags().get(0).getValue());
        assertEquals("size < 10", part.getLocalAttribute("partName").getConstraints().get(0).getSpecification());
        // assertSame requires the attribute's type to be the very instance registered under the
        // name String, not an equal copy.
        assertSame(model.getTypes("String").iterator().next(), model.getAttributeOrNull(1).getType());
        assertEquals("Has an id.\nSecond line.", model.getObjectOrNull(5).getNotes());
        assertEquals("Note", ((EaTrash) model.getObjectOrNull(7)).getType());
        // The builtin package holds -3 and the next new id is -4, so the negative ids survive the
        // reload.
        assertEquals(-4, model.newObjectId());
        final EaPackage builtin = model.getBuiltin();
        assertEquals(-3, builtin.getId());

        final EaConnector parts = model.getConnectorOrNull(1);
        // Connector ends are resolved to the loaded objects themselves, so identity comparison
        // holds.
        assertSame(model.getObjectOrNull(3), parts.getSource().getObject());
        assertSame(part, parts.getTarget().getObject());
        assertEquals("0..*", parts.getTarget().getCardinality().toString());
        assertEquals("x", parts.getTags().get(0).getValue());
    }
}
