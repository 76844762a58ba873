package cdc.asd.model.ea;

/**
 * Visibility of a type or an attribute.
 */
public enum EaVisibility {
    PUBLIC
}
