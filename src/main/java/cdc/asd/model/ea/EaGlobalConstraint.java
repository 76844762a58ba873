/*
 * A package-level constraint element with no fields beyond EaObject; EaConnectorType lets only
 * ANNOTATION connectors start from it.
 */
package cdc.asd.model.ea;

/**
 * Constraint element of a package.
 */
public final class EaGlobalConstraint extends EaObject {
    private EaGlobalConstraint(Builder builder) {
        super(builder);
    }

    public static final class Builder extends EaObject.Builder<Builder, EaGlobalConstraint> {
        Builder(EaPackage parent) {
            super(parent.getModel(),
                  parent);
        }

        @Override
        public EaGlobalConstraint build() {
            return new EaGlobalConstraint(this);
        }
    }
}
