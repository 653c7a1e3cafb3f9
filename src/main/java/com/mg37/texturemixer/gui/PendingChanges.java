package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.config.TextureMixerConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The picks staged on the screen, shared by every tab until they are applied: object key to pack id, for the
 * world look ({@link #conflicts}) and the inventory look ({@link #gui}).
 */
public final class PendingChanges {
    public final Map<String, String> conflicts;
    public final Map<String, String> gui;

    /** Starts from the config's saved picks. */
    public PendingChanges() {
        TextureMixerConfig config = TextureMixerConfig.get();
        // Copies, so picks staged on the screen leave the saved config untouched until Apply
        // writes them back.
        conflicts = new LinkedHashMap<>(config.conflicts);
        gui = new LinkedHashMap<>(config.gui);
    }

    /**
     * Reads the live config, not the staged copy, so it gives the last saved pick, or null when
     * the key has none.
     */
    public @Nullable String savedConflict(String key) {
        return TextureMixerConfig.get().conflicts.get(key);
    }

    public @Nullable String savedGui(String key) {
        return TextureMixerConfig.get().gui.get(key);
    }
}
