package com.mg37.texturemixer.gui;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.compat.Json;
import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.util.Images;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A pack's own PNGs for the flat previews, each decoded once into a registered texture.
 */
public final class PackPreviewTextures {
    /** Per `pack + | + file`; a pack without the PNG is cached too. */
    private static final Map<String, Optional<Preview>> CACHE = new HashMap<>();
    /** Numbers the registered textures, so a texture released by {@link #clear} is never reused. */
    private static int next;

    private PackPreviewTextures() {}

    /** A loaded PNG: its registered texture, pixel size, the height of one animation frame, and its pixels. */
    public record Preview(Identifier texture, int width, int height, int frameHeight, NativeImage pixels) {}

    /** The pack's own copy of the PNG, or null when the pack has none or it is unreadable. */
    public static @Nullable Preview get(String packId, Identifier file) {
        // The key is the pack id, a bar and the file id. A missing or unreadable PNG is cached as
        // empty, so it is not read again until clear().
        return CACHE.computeIfAbsent(packId + "|" + file, unused -> Optional.ofNullable(load(packId, file))).orElse(null);
    }

    /** Releases every loaded texture. */
    public static void clear() {
        for (Optional<Preview> preview : CACHE.values()) {
            // Only textures that were registered are released.
            preview.ifPresent(loaded -> Minecraft.getInstance().getTextureManager().release(loaded.texture()));
        }
        CACHE.clear();
    }

    private static @Nullable Preview load(String packId, Identifier file) {
        PackLookup lookup = PackLookup.of(packId);
        byte[] bytes = lookup.read(file);
        if (bytes == null) return null;
        NativeImage image;
        try {
            // When decoding fails, nothing is registered and the failure is cached.
            image = NativeImage.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
        // The counter is never reset, so ids stay unique across clear() calls.
        Identifier texture = TextureMixer.id("pack_preview/" + next++);
        Minecraft.getInstance().getTextureManager().register(texture,
                Images.texture(() -> "Texture Mixer preview " + packId + " " + file, image));
        int width = image.getWidth();
        int height = image.getHeight();
        return new Preview(texture, width, height, frameHeight(lookup, file, width, height), image);
    }

    /** The frame height the pack's own .png.mcmeta gives (its height, else its width), else square frames. */
    private static int frameHeight(PackLookup lookup, Identifier file, int width, int height) {
        // With no mcmeta, frames are taken as square: one frame is as tall as the image is wide.
        int frame = width;
        Identifier mcmeta = Ids.tryBuild(file.getNamespace(), file.getPath() + ".mcmeta");
        byte[] bytes = mcmeta == null ? null : lookup.read(mcmeta);
        if (bytes != null) {
            try {
                if (Json.parse(new String(bytes, StandardCharsets.UTF_8)) instanceof JsonObject root
                        && root.get("animation") instanceof JsonObject animation) {
                    // An explicit frame height wins over a frame width.
                    if (animation.get("height") instanceof JsonPrimitive size) frame = size.getAsInt();
                    else if (animation.get("width") instanceof JsonPrimitive size) frame = size.getAsInt();
                }
            } catch (RuntimeException e) {
                // An unreadable mcmeta: square frames.
            }
        }
        // The result is clamped to 1..height, e.g. 16 for a 16×64 strip with no mcmeta, and 1 for
        // a frame size of 0.
        return Math.max(1, Math.min(frame, height));
    }
}
