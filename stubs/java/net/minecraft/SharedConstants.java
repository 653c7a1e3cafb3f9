// Stand-in for Minecraft's SharedConstants: the running version and the development flag.
package net.minecraft;

import net.minecraft.server.packs.metadata.pack.PackFormat;

public final class SharedConstants {
    public static boolean IS_RUNNING_IN_IDE;
    private static final WorldVersion CURRENT = type -> new PackFormat(75, 0);

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
