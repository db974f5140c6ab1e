// Stand-in for NeoForge's FMLPaths.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /**
     * A fixed relative path, unlike NeoForge, which resolves it against the game directory.
     */
    public Path get() { return Path.of("config"); }
}
