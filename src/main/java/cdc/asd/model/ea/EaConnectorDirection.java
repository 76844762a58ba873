package cdc.asd.model.ea;

/**
 * Direction of a connector, relative to its source and target.
 */
public enum EaConnectorDirection {
    FORWARD,
    BACKWARD,
    BOTH,
    NONE
}
