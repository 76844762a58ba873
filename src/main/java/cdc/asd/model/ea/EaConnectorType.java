package cdc.asd.model.ea;

public enum EaConnectorType {
    AGGREGATION,
    ASSOCIATION,
    DEPENDENCY,
    GENERALIZATION,
    ANNOTATION,
    IMPLEMENTATION;

    /**
     * @param source The class of the source object.
     * @param target The class of the target object.
     * @return {@code true} when a connector of this type can go from a {@code source} object to a
     *         {@code target} object.
     */
    public boolean isCompliantWith(Class<? extends EaObject> source,
                                   Class<? extends EaObject> target) {
        switch (this) {
        case GENERALIZATION:
            return source == target && EaType.class.isAssignableFrom(source);
        case IMPLEMENTATION:
            return source == EaClass.class && target == EaInterface.class;
        case AGGREGATION:
        case ASSOCIATION:
            return EaType.class.isAssignableFrom(source) && EaType.class.isAssignableFrom(target);
        case ANNOTATION:
            return source == EaGlobalConstraint.class && EaType.class.isAssignableFrom(target);
        default:
            return true;
        }
    }
}
