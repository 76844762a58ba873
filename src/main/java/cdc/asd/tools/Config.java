/*
 * Reads the implementation version from this class's jar manifest once, when the class loads,
 * passing "SNAPSHOT" as the default value for the lookup.
 */
package cdc.asd.tools;

import cdc.util.lang.ManifestUtils;

import java.util.Optional;
import java.util.jar.Manifest;

public final class Config {
    public static final String VERSION;

    static {
        final Optional<Manifest> manifest = ManifestUtils.getManifest(Config.class);
        VERSION = ManifestUtils.getValue(manifest, "Implementation-Version", "SNAPSHOT");
    }

    private Config() {
    }
}
