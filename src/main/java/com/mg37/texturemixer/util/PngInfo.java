/*
 * Sizes are read once per texture and kept in a plain map until clear is called. read opens the
 * resource, checks the chunk type at bytes 12 to 15, then takes the big-endian width and height
 * that follow. A missing resource, wrong chunk type, non-positive size or read error all yield the
 * 64x64 fallback, which is cached too.
 */
package com.mg37.texturemixer.util;

import com.mg37.texturemixer.compat.Resources;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * Reads a PNG's pixel size straight from its IHDR chunk, without decoding the
 * image.
 */
public final class PngInfo {
    private static final Map<Identifier, int[]> CACHE = new HashMap<>();
    /**
     * Shared by every failed lookup and cached for each, so writing into a returned array changes
     * it for all of them.
     */
    private static final int[] FALLBACK = {64, 64};

    private PngInfo() {}

    /** {@code [width, height]}, defaulting to 64x64 when unreadable. */
    public static int[] size(Identifier texture) {
        return CACHE.computeIfAbsent(texture, PngInfo::read);
    }

    public static void clear() {
        CACHE.clear();
    }

    private static int[] read(Identifier texture) {
        Optional<Resource> resource = Resources.get(Minecraft.getInstance().getResourceManager(), texture);
        if (resource.isEmpty()) {
            return FALLBACK;
        }
        try (InputStream stream = resource.get().open(); DataInputStream in = new DataInputStream(stream)) {
            byte[] header = new byte[16];
            in.readFully(header); // 8-byte signature + 8-byte IHDR length/type
            if (header[12] != 'I' || header[13] != 'H' || header[14] != 'D' || header[15] != 'R') {
                return FALLBACK;
            }
            int width = in.readInt();
            int height = in.readInt();
            return (width > 0 && height > 0) ? new int[] {width, height} : FALLBACK;
        } catch (Exception e) {
            return FALLBACK;
        }
    }
}
