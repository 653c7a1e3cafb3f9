package com.mg37.texturemixer.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.conflict.NameRules;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The saved picks and name rules, kept in {@code config/texturemixer.json} of the game folder.
 */
public final class TextureMixerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Read and written only inside the synchronized get and reload, so one load happens at a time.
     */
    private static @Nullable TextureMixerConfig instance;

    /** World-look picks: object key to pack id. */
    public final Map<String, String> conflicts = new LinkedHashMap<>();
    /** Inventory-look picks: object key to pack id. */
    public final Map<String, String> gui = new LinkedHashMap<>();
    public final List<NameRule> names = new ArrayList<>();
    public final List<NameRules.EntityModelRule> entityModels = new ArrayList<>();

    /** A pack's look for objects with one custom name. */
    public static final class NameRule {
        public String object;
        public String name;
        public String pack;
        public int look;
    }

    /** The config, read from its file on first use. */
    public static synchronized TextureMixerConfig get() {
        // Only the first call reads the file; later calls share this object until reload.
        if (instance == null)
            instance = load();
        return instance;
    }

    /** Drops the loaded config, so that the next {@link #get()} reads the file again. */
    public static synchronized void reload() {
        // Holders of the old object keep it; unsaved edits to it are not carried into the reread
        // config.
        instance = null;
    }

    private static TextureMixerConfig load() {
        Path file = file();
        if (!Files.isRegularFile(file)) {
            TextureMixer.LOGGER.info("No config at {}, starting from defaults", file);
            return new TextureMixerConfig();
        }
        try {
            // Gson builds the object through its no-argument constructor, so a field missing from
            // the file keeps its empty default. An empty file makes fromJson return null, which is
            // handled below.
            TextureMixerConfig config = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), TextureMixerConfig.class);
            if (config != null)
                return config;
            TextureMixer.LOGGER.warn("Config {} is empty, starting from defaults", file);
        } catch (IOException | JsonParseException e) {
            TextureMixer.LOGGER.warn("Could not read config {} ({}), starting from defaults", file, e.getMessage());
        }
        return new TextureMixerConfig();
    }

    public synchronized void save() {
        Path file = file();
        try {
            // Makes the config folder on the first save.
            Files.createDirectories(file.getParent());
            // Rewrites the whole file. HTML escaping is off, so names with < or & are written as
            // typed.
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory picks stay as they are.
            TextureMixer.LOGGER.warn("Could not save config {}", file, e);
        }
    }

    private static Path file() {
        return Platform.gameDir().resolve("config").resolve("texturemixer.json");
    }
}
