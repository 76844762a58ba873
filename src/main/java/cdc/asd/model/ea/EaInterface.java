/*
 * Interface type with nothing beyond EaType; EaConnectorType accepts it as the target of
 * IMPLEMENTATION connectors that start from classes.
 */
package cdc.asd.model.ea;

public final class EaInterface extends EaType {
    private EaInterface(Builder builder) {
        super(builder);
    }

    public static final class Builder extends EaType.Builder<Builder, EaInterface> {
        Builder(EaPackage parent) {
            super(parent);
        }

        @Override
        public EaInterface build() {
            return new EaInterface(this);
        }
    }
}
