/*
 * Declares one rule, CRITICAL by default; the loader tests show its issues carrying MAJOR, INFO or
 * CRITICAL.
 */
package cdc.asd.tools.model.support.checks.eap;

import cdc.issues.IssueSeverity;
import cdc.issues.rules.Rule;

public final class EapSubstituteType {
    public static final Rule RULE = new Rule("EapSubstituteType", IssueSeverity.CRITICAL);

    private EapSubstituteType() {
    }
}
