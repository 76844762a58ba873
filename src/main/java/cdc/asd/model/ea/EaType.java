/*
 * Shared base for classes and interfaces that adds a visibility and a constraint list to EaObject.
 * Its builder takes the model from the parent package, so a type is always built under a package.
 * The model's add() indexes each type by name for getTypes().
 */
package cdc.asd.model.ea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of classes and interfaces.
 */
public abstract class EaType extends EaObject {
    private final EaVisibility visibility;
    private final List<EaConstraint> constraints = new ArrayList<>();

    protected EaType(Builder<?, ?> builder) {
        super(builder);
        this.visibility = builder.visibility;
    }

    public EaVisibility getVisibility() {
        return visibility;
    }

    public List<EaConstraint> getConstraints() {
        return Collections.unmodifiableList(constraints);
    }

    /**
     * Each builder appends to this type's own constraints when its build() runs.
     */
    public EaConstraint.Builder constraint() {
        return new EaConstraint.Builder(constraints);
    }

    public abstract static class Builder<B extends Builder<B, O>, O extends EaType> extends EaObject.Builder<B, O> {
        private EaVisibility visibility;

        protected Builder(EaPackage parent) {
            super(parent.getModel(),
                  parent);
        }

        public B visibility(EaVisibility visibility) {
            this.visibility = visibility;
            return self();
        }
    }
}
