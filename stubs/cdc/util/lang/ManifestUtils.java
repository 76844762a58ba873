/* Stand-in for an outside library: a small replacement written from its callers in this project. */
package cdc.util.lang;

import java.io.File;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class ManifestUtils {
    private ManifestUtils() {
    }

    public static Optional<Manifest> getManifest(Class<?> cls) {
        try {
            final File file = new File(cls.getProtectionDomain()
                                          .getCodeSource()
                                          .getLocation()
                                          .toURI());
            try (final JarFile jar = new JarFile(file)) {
                return Optional.ofNullable(jar.getManifest());
            }
        } catch (final Exception e) {
            return Optional.empty();
        }
    }

    public static String getValue(Optional<Manifest> manifest,
                                  String name,
                                  String def) {
        return manifest.map(m -> m.getMainAttributes().getValue(name))
                       .orElse(def);
    }
}
