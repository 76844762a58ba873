/*
 * Unit tests for two rules of the EA model. The first is how cardinalities are built, from two
 * bounds or from one text, and printed. The second is which object kinds each connector type
 * accepts as its two ends.
 */
package cdc.asd.model.ea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EaModelTest {
    @Test
    void testCardinality() {
        // Distinct bounds print as lower..upper, while equal bounds collapse to a single number.
        assertEquals("0..*", EaCardinality.of("0", "*").toString());
        assertEquals("1", EaCardinality.of("1", "1").toString());
        assertEquals("0..1", EaCardinality.of("0..1").toString());
        // Empty text and two null bounds give no cardinality at all rather than an empty one.
        assertNull(EaCardinality.of(""));
        assertNull(EaCardinality.of(null, null));
    }

    @Test
    void testCompliance() {
        assertTrue(EaConnectorType.GENERALIZATION.isCompliantWith(EaClass.class, EaClass.class));
        // Compliance depends on argument order: IMPLEMENTATION accepts class then interface but
        // not the reverse, and ANNOTATION accepts global constraint then class only.
        assertFalse(EaConnectorType.GENERALIZATION.isCompliantWith(EaClass.class, EaInterface.class));
        assertTrue(EaConnectorType.IMPLEMENTATION.isCompliantWith(EaClass.class, EaInterface.class));
        assertFalse(EaConnectorType.IMPLEMENTATION.isCompliantWith(EaInterface.class, EaClass.class));
        assertTrue(EaConnectorType.AGGREGATION.isCompliantWith(EaInterface.class, EaClass.class));
        assertFalse(EaConnectorType.ASSOCIATION.isCompliantWith(EaPackage.class, EaClass.class));
        assertTrue(EaConnectorType.ANNOTATION.isCompliantWith(EaGlobalConstraint.class, EaClass.class));
        assertFalse(EaConnectorType.ANNOTATION.isCompliantWith(EaClass.class, EaGlobalConstraint.class));
        assertTrue(EaConnectorType.DEPENDENCY.isCompliantWith(EaTrash.class, EaPackage.class));
    }
}
