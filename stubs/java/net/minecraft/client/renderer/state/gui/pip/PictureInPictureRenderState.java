// Stand-in for Minecraft's PictureInPictureRenderState: a box of the GUI drawn by a registered renderer.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jetbrains.annotations.Nullable;

public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissor) {
        ScreenRectangle box = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        if (scissor == null) {
            return box;
        }
        int left = Math.max(box.left(), scissor.left());
        int top = Math.max(box.top(), scissor.top());
        int right = Math.min(box.right(), scissor.right());
        int bottom = Math.min(box.bottom(), scissor.bottom());
        return right > left && bottom > top ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }
}
