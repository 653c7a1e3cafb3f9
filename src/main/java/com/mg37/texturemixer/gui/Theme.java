package com.mg37.texturemixer.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Style;

/**
 * Colours and frames shared by the screen and its tabs.
 */
public final class Theme {
    private Theme() {
    }

    /** A text style of an ARGB colour (the alpha is dropped). */
    public static Style color(int argb) {
        // Text colours take RGB only, so alpha is masked off: 0xFF3C4A78 becomes 0x3C4A78.
        return Style.EMPTY.withColor(argb & 0xFFFFFF);
    }

    /** A one-pixel frame around the box. */
    public static void outline(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        // The top and bottom rows span the full width. The sides skip the corner pixels so none is
        // drawn twice.
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y + 1, x + 1, y + height - 1, color);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }
}
