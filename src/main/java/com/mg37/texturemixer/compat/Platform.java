/*
 * Answers two loader questions, asked afresh on each call: the game folder's path, and whether a
 * given mod id is loaded.
 */
package com.mg37.texturemixer.compat;

import java.nio.file.Path;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The loader's game folder and mod list.
 */
public final class Platform {
    private Platform() {
    }

    /**
     * TextureMixerConfig resolves config/texturemixer.json against this folder.
     */
    public static Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    public static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
