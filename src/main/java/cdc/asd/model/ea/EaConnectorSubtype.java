/*
 * Connector subtypes, stored on EaConnector as set through its builder.
 */
package cdc.asd.model.ea;

public enum EaConnectorSubtype {
    CLASS,
    STRONG,
    WEAK
}
