// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, but records what a frame is given
// (text with its position, blitted textures, item icons, picture-in-picture states) so the host can print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final List<String> recorded = new ArrayList<>();
    private final List<PictureInPictureRenderState> pictures = new ArrayList<>();
    /** What this frame was given, in order. */
    public List<String> recorded() {
        return recorded;
    }

    /** The picture-in-picture states submitted on this frame, for the host to hand to their renderers. */
    public List<PictureInPictureRenderState> pictureInPictureStates() {
        return pictures;
    }

    /**
     * Draws nothing and, unlike the other calls, records nothing.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        recorded.add("text \"" + text + "\" " + x + "," + y);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    /** A region of a texture drawn into a box. */
    public void blit(Identifier texture, int x, int y, int width, int height, float u0, float v0, float u1, float v1) {
        recorded.add("blit " + texture + " " + x + "," + y + " " + width + "x" + height);
    }

    public void item(ItemStack stack, int x, int y) {
        recorded.add("item " + stack + " " + x + "," + y);
    }

    public void submitPictureInPictureRenderState(PictureInPictureRenderState state) {
        pictures.add(state);
        recorded.add("pip " + state.getClass().getSimpleName() + " " + state.x0() + "," + state.y0() + " "
                + (state.x1() - state.x0()) + "x" + (state.y1() - state.y0()));
    }
}
