package com.mg37.texturemixer.pack;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.compat.Platform;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.util.InclusiveRange;

/**
 * Our pack of generated override textures: an on-disk pack root (folder style) under the game
 * dir's {@code texturemixer/generated_pack}.
 */
public final class GeneratedPack {
    private GeneratedPack() {}

    /** The registered id of our generated pack (namespace:path). */
    public static final String PACK_ID = "texturemixer:generated";

    private static final String ASSETS = "assets";

    public static boolean isOurs(String packId) {
        return PACK_ID.equals(packId) || "texturemixer:preview".equals(packId);
    }

    /** The pack root folder (its {@code assets/} lives beneath it). */
    public static Path root() {
        return Platform.gameDir().resolve("texturemixer").resolve("generated_pack");
    }

    /** Ensures the pack root, its assets dir, the manifest and a pack icon exist. */
    public static synchronized void ensureBase() throws IOException {
        Path root = root();
        Files.createDirectories(root.resolve(ASSETS));
        writeIfChanged(root.resolve("pack.mcmeta"), packMcmeta().getBytes(StandardCharsets.UTF_8));
        Path pngDest = root.resolve("pack.png");
        if (!Files.exists(pngDest)) {
            try (InputStream icon = TextureMixer.class.getResourceAsStream("/assets/texturemixer/icon.png")) {
                if (icon != null) Files.copy(icon, pngDest);
            }
        }
    }

    /** Builds pack.mcmeta from the codecs ({@code pack} section), pretty-printed. */
    static String packMcmeta() {
        Component description = Component.literal("Texture Mixer (auto-generated, do not edit)");
        JsonObject root = new JsonObject();
        try {
            PackFormat format = SharedConstants.getCurrentVersion().packVersion(PackType.CLIENT_RESOURCES);
            PackMetadataSection section = new PackMetadataSection(description, new InclusiveRange<>(format));
            JsonElement pack = PackMetadataSection.CLIENT_TYPE.codec()
                    .encodeStart(JsonOps.INSTANCE, section)
                    .getOrThrow();
            root.add("pack", pack);
        } catch (RuntimeException e) {
            // Encoding failures must not derail pack creation; a minimal mcmeta is written instead.
            TextureMixer.LOGGER.warn("Could not encode pack.mcmeta, writing a minimal one", e);
            JsonObject pack = new JsonObject();
            pack.addProperty("description", description.getString());
            root.add("pack", pack);
        }
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(root) + "\n";
    }

    /**
     * Writes the given asset files into the pack and optionally prunes files no longer produced.
     * Returns whether anything changed (so the caller knows whether to reload).
     */
    public static synchronized boolean sync(Map<String, byte[]> files, boolean prune) throws IOException {
        ensureBase();
        Path root = root();
        Path assetsDir = root.resolve(ASSETS);
        boolean changed = false;

        for (Map.Entry<String, byte[]> entry : files.entrySet()) {
            Path dest = resolveSafely(root, entry.getKey());
            if (dest == null || !dest.startsWith(assetsDir)) {
                TextureMixer.LOGGER.warn("Skipping unsafe generated pack path {}", entry.getKey());
                continue;
            }
            changed |= writeIfChanged(dest, entry.getValue());
        }

        if (!prune) return changed;
        // Prune files no longer produced, then empty dirs bottom-up (deepest first).
        List<Path> all = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(assetsDir)) {
            walk.forEach(all::add);
        }
        all.sort(Comparator.comparingInt(Path::getNameCount).reversed());
        for (Path path : all) {
            if (path.equals(assetsDir)) continue;
            if (Files.isDirectory(path)) {
                try (Stream<Path> children = Files.list(path)) {
                    if (children.findAny().isEmpty()) Files.delete(path);
                }
            } else {
                String relative = root.relativize(path).toString().replace('\\', '/');
                if (!files.containsKey(relative)) {
                    Files.delete(path);
                    changed = true;
                }
            }
        }
        return changed;
    }

    private static Path resolveSafely(Path root, String relative) {
        if (relative.contains("..") || relative.startsWith("/") || relative.contains("\\")) return null;
        Path resolved = root.resolve(relative).normalize();
        return resolved.startsWith(root) ? resolved : null;
    }

    /** Writes the bytes only if they differ from what is already on disk; reports a change. */
    private static boolean writeIfChanged(Path dest, byte[] bytes) throws IOException {
        if (Files.exists(dest) && Arrays.equals(Files.readAllBytes(dest), bytes)) return false;
        Files.createDirectories(dest.getParent());
        Files.write(dest, bytes);
        return true;
    }
}
