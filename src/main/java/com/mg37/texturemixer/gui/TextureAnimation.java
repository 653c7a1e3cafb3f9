/*
 * Gives preview code the strip frame that an animated texture should show right now, reading the
 * animation section of the texture's .png.mcmeta. currentFrame looks up a cache keyed by pack id
 * and texture id, which read fills on first use. read parses the file into parallel lists of strip
 * indices and per-entry durations in ticks. currentFrame then maps wall-clock time onto that
 * cycle. Cached results, including "not animated", stay until clear() is called.
 */
package com.mg37.texturemixer.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mg37.texturemixer.compat.Json;
import com.mg37.texturemixer.util.Ids;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Animation-aware previews: resolves the frames/frametime of a .png.mcmeta so a preview can cycle
 * through the animated strip instead of showing frame 0. Cached per texture+pack.
 */
public final class TextureAnimation {
    private TextureAnimation() {}

    /**
     * frames and times are parallel arrays of equal length, and totalTime is the sum of times,
     * which read only keeps when above zero.
     */
    private record Animation(int[] frames, int[] times, int totalTime) {}

    /**
     * Stores Optional.empty() for textures with no usable animation, because computeIfAbsent does
     * not store a null result and would re-read the file on every call.
     */
    private static final Map<String, Optional<Animation>> CACHE = new HashMap<>();

    /**
     * The strip-frame index to show now for an animated texture (cycles by wall-clock ticks).
     * Returns 0 for static textures or anything that isn't animated.
     */
    public static int currentFrame(@Nullable String packId, Identifier png, int frames) {
        // A one-frame strip cannot animate, so no mcmeta is read or cached.
        if (frames <= 1) return 0;
        Animation animation = CACHE
                .computeIfAbsent(packId + "|" + png, k -> Optional.ofNullable(read(packId, png, frames)))
                .orElse(null);
        if (animation == null) return 0;
        // One tick is 50 ms. For example, with times {2, 3} (total 5) at 350 ms: tick = 7 % 5 = 2.
        // Entry 0 leaves 0, which is not below zero, and entry 1 leaves -3, so frames[1] is
        // returned.
        long tick = (Util.getMillis() / 50L) % animation.totalTime();
        for (int i = 0; i < animation.frames().length; i++) {
            tick -= animation.times()[i];
            // An index past the end of the strip shows the last strip frame.
            if (tick < 0) return Math.min(animation.frames()[i], frames - 1);
        }
        return 0;
    }

    /** Forget cached animations. */
    public static void clear() {
        CACHE.clear();
    }

    private static @Nullable Animation read(@Nullable String packId, Identifier png, int frames) {
        // A null result means the .mcmeta id could not be built, and the texture then counts as
        // static.
        Identifier mcmeta = Ids.tryBuild(png.getNamespace(), png.getPath() + ".mcmeta");
        if (mcmeta == null)
            return null;
        PackLookup lookup = PackLookup.of(packId);
        // With a pack given, only read the mcmeta if that pack itself contains it.
        byte[] bytes = packId == null || lookup.inPack(mcmeta) ? lookup.read(mcmeta) : null;
        if (bytes == null) return null;
        try {
            JsonElement element = Json.parse(new String(bytes, StandardCharsets.UTF_8));
            if (!(element instanceof JsonObject root)
                    || !(root.get("animation") instanceof JsonObject animation))
                return null;
            // A frametime below 1 is raised to 1, and a missing one defaults to 1.
            int defaultTime = animation.get("frametime") instanceof JsonPrimitive prim
                    ? Math.max(1, prim.getAsInt())
                    : 1;
            List<int[]> sequence = new ArrayList<>();
            // Each entry becomes {strip index, ticks}: a bare number uses the default time, an
            // object needs "index", and any other entry is skipped.
            if (animation.get("frames") instanceof JsonArray arr) {
                for (JsonElement entry : arr) {
                    if (entry instanceof JsonPrimitive prim) {
                        sequence.add(new int[] {prim.getAsInt(), defaultTime});
                    } else if (entry instanceof JsonObject obj
                            && obj.get("index") instanceof JsonPrimitive index) {
                        int time = obj.get("time") instanceof JsonPrimitive timePrim
                                ? Math.max(1, timePrim.getAsInt())
                                : defaultTime;
                        sequence.add(new int[] {index.getAsInt(), time});
                    }
                }
            }
            if (sequence.isEmpty()) { // no explicit frame list: play the strip in order
                for (int i = 0; i < frames; i++) sequence.add(new int[] {i, defaultTime});
            }
            int[] indices = new int[sequence.size()];
            int[] times = new int[sequence.size()];
            int total = 0;
            for (int i = 0; i < sequence.size(); i++) {
                indices[i] = sequence.get(i)[0];
                times[i] = sequence.get(i)[1];
                total += times[i];
            }
            // With at least one entry and every time at least 1, total is positive unless the int
            // sum overflows.
            return total > 0 ? new Animation(indices, times, total) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
