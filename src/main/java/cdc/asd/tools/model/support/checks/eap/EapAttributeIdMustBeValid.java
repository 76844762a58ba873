/*
 * Declares one CRITICAL issue rule, named after its class, in a class that cannot be instantiated.
 */
package cdc.asd.tools.model.support.checks.eap;

import cdc.issues.IssueSeverity;
import cdc.issues.rules.Rule;

public final class EapAttributeIdMustBeValid {
    public static final Rule RULE = new Rule("EapAttributeIdMustBeValid", IssueSeverity.CRITICAL);

    private EapAttributeIdMustBeValid() {
    }
}
