package cdc.asd.model.ea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * EA model: root packages, holding the other objects, and connectors.
 * <p>
 * EA ids are positive; ids of created objects are negative, so that they never clash. -1 is kept
 * free: the dump loader reads a missing id as -1.
 */
public final class EaModel {
    /** Name of the root package that holds the created (builtin) types. */
    public static final String BUILTIN = "Builtin";

    private final String author;
    private final List<EaPackage> packages = new ArrayList<>();
    private final List<EaConnector> connectors = new ArrayList<>();
    private final Map<Integer, EaObject> objects = new HashMap<>();
    private final Map<Integer, EaAttribute> attributes = new HashMap<>();
    private final Map<Integer, EaConnector> connectorsById = new HashMap<>();
    private final Map<String, Set<EaType>> types = new HashMap<>();
    private int lowestObjectId = -1;

    public EaModel(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    void add(EaObject object) {
        objects.put(object.getId(), object);
        lowestObjectId = Math.min(lowestObjectId, object.getId());
        if (object.getParent() == null) {
            packages.add((EaPackage) object);
        } else {
            object.getParent().addChild(object);
        }
        if (object instanceof EaType) {
            types.computeIfAbsent(object.getName(), k -> new LinkedHashSet<>()).add((EaType) object);
        }
    }

    void add(EaAttribute attribute) {
        attributes.put(attribute.getId(), attribute);
    }

    void add(EaConnector connector) {
        connectors.add(connector);
        connectorsById.put(connector.getId(), connector);
    }

    /**
     * @return A fresh object id, lower than -1 and than every object id of this model.
     */
    public int newObjectId() {
        lowestObjectId--;
        return lowestObjectId;
    }

    public EaPackage.Builder pack() {
        return new EaPackage.Builder(this,
                                     null);
    }

    public EaConnector.Builder connector() {
        return new EaConnector.Builder(this);
    }

    public List<EaPackage> getPackages() {
        return Collections.unmodifiableList(packages);
    }

    public List<EaConnector> getConnectors() {
        return Collections.unmodifiableList(connectors);
    }

    /**
     * @return All objects, each package followed by its children, depth first.
     */
    public List<EaObject> getAllObjects() {
        final List<EaObject> list = new ArrayList<>();
        for (final EaPackage pack : packages) {
            collect(pack, list);
        }
        return list;
    }

    private static void collect(EaObject object,
                                List<EaObject> list) {
        list.add(object);
        if (object instanceof EaPackage) {
            for (final EaObject child : ((EaPackage) object).getChildren()) {
                collect(child, list);
            }
        }
    }

    public EaObject getObjectOrNull(int id) {
        return objects.get(id);
    }

    public EaAttribute getAttributeOrNull(int id) {
        return attributes.get(id);
    }

    public EaConnector getConnectorOrNull(int id) {
        return connectorsById.get(id);
    }

    /**
     * @param name The type name.
     * @return The classes and interfaces named {@code name}, in creation order.
     */
    public Set<EaType> getTypes(String name) {
        return types.getOrDefault(name, Collections.emptySet());
    }

    /**
     * @return The root package named {@link #BUILTIN}, created when missing.
     */
    public EaPackage getBuiltin() {
        for (final EaPackage pack : packages) {
            if (BUILTIN.equals(pack.getName())) {
                return pack;
            }
        }
        return pack().id(newObjectId())
                     .name(BUILTIN)
                     .build();
    }
}
