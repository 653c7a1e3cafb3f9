/*
 * Holds the mod id and the shared logger. id() builds an identifier in the mod's namespace through
 * Ids.of.
 */
package com.mg37.texturemixer;

import com.mg37.texturemixer.util.Ids;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TextureMixer {
    public static final String MOD_ID = "texturemixer";
    public static final Logger LOGGER = LoggerFactory.getLogger("Texture Mixer");

    private TextureMixer() {
    }

    public static Identifier id(String path) {
        return Ids.of(MOD_ID, path);
    }
}
