package com.mg37.texturemixer.util;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * Pixel access and texture creation helpers for {@link NativeImage}.
 */
public final class Images {
    private Images() {}

    public static int argb(NativeImage image, int x, int y) {
        return image.getPixel(x, y);
    }

    public static void setArgb(NativeImage image, int x, int y, int argb) {
        image.setPixel(x, y, argb);
    }

    // Swap red and blue, leave alpha and green alone.
    static int abgrToArgb(int color) {
        // Example: 0x11223344 becomes 0x11443322; the top and third bytes stay, the low byte moves
        // up two bytes and the second byte moves down two.
        return (color & 0xFF00FF00)
                | ((color & 0x000000FF) << 16)
                | ((color >>> 16) & 0x000000FF);
    }

    public static DynamicTexture texture(Supplier<String> name, NativeImage image) {
        return new DynamicTexture(name, image);
    }
}
