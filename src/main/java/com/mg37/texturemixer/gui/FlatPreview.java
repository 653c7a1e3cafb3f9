package com.mg37.texturemixer.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Draws one frame of a texture strip (square frames, width by width) fitted with square pixels into a box.
 */
public final class FlatPreview {
    private FlatPreview() {}

    /**
     * {x, y, w, h} of one frame centred in the box: scaled by a whole number when it fits at that size, else
     * shrunk to fit.
     */
    public static int[] area(int width, int height, PickerTab.Box box) {
        // For a vertical strip the frame is width by width. When the texture is wider than tall,
        // the frame is the full height.
        int frameHeight = Math.min(width, height);
        float scale = Math.min((float) box.width() / width, (float) box.height() / frameHeight);
        // Whole-number upscaling keeps pixels even. A 16x64 strip in a 50x40 box has scale
        // min(3.125, 2.5) = 2.5, floored to 2, giving a 32x32 frame.
        if (scale >= 1) scale = (float) Math.floor(scale);
        // Never smaller than one pixel, even in a tiny box.
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(frameHeight * scale));
        return new int[] {box.x() + (box.width() - w) / 2, box.y() + (box.height() - h) / 2, w, h};
    }

    public static void draw(GuiGraphicsExtractor graphics, Identifier texture, int width, int height, int frame,
                            PickerTab.Box box) {
        drawIn(graphics, texture, width, height, frame, area(width, height, box));
    }

    /** The frame (clamped to the strip) stretched over the area. */
    public static void drawIn(GuiGraphicsExtractor graphics, Identifier texture, int width, int height, int frame,
                              int[] area) {
        int frameHeight = Math.min(width, height);
        // Frame count is height / frameHeight. A frame past the end shows the last one; a negative
        // frame shows the first.
        int shown = Math.max(0, Math.min(frame, height / frameHeight - 1));
        // The V range is that frame's slice as a fraction of the texture height; U spans the full
        // width.
        graphics.blit(texture, area[0], area[1], area[2], area[3],
                0, (float) shown * frameHeight / height, 1, (float) (shown + 1) * frameHeight / height);
    }
}
