/*
 * Models a package that holds child objects and hands out builders for sub-packages, classes,
 * interfaces, global constraints and trash items, each with this package as parent. Children are
 * not added here directly. The EaObject constructor calls the model's add(), which calls
 * addChild() on the parent, so children appear in construction order.
 */
package cdc.asd.model.ea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EaPackage extends EaObject {
    private final List<EaObject> children = new ArrayList<>();

    private EaPackage(Builder builder) {
        super(builder);
    }

    /**
     * @return The packages, types, global constraints and trash items of this package.
     */
    public List<EaObject> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Within this code only the model calls this, once for each object built under this package.
     */
    void addChild(EaObject child) {
        children.add(child);
    }

    public Builder pack() {
        return new Builder(getModel(),
                           this);
    }

    public EaClass.Builder cls() {
        return new EaClass.Builder(this);
    }

    public EaInterface.Builder xface() {
        return new EaInterface.Builder(this);
    }

    public EaGlobalConstraint.Builder constraint() {
        return new EaGlobalConstraint.Builder(this);
    }

    public EaTrash.Builder trash() {
        return new EaTrash.Builder(this);
    }

    public static final class Builder extends EaObject.Builder<Builder, EaPackage> {
        Builder(EaModel model,
                EaPackage parent) {
            super(model,
                  parent);
        }

        @Override
        public EaPackage build() {
            return new EaPackage(this);
        }
    }
}
