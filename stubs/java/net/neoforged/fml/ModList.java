// Stand-in for NeoForge's ModList: the mods the host loaded.
package net.neoforged.fml;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static ModList instance = new ModList(List.of());
    private final List<IModInfo> mods;

    private ModList(List<IModInfo> mods) {
        this.mods = List.copyOf(mods);
    }

    /** Set by the host before the mods are constructed. */
    public static void setup(List<String> modIds) {
        instance = new ModList(modIds.stream().map(id -> (IModInfo) () -> id).toList());
    }

    public static ModList get() {
        return instance;
    }

    public List<IModInfo> getMods() {
        return mods;
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(mod -> mod.getModId().equals(modId));
    }
}
