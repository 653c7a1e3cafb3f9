/*
 * Carries a static model for the picture-in-picture pass: prebuilt quads, yaw, pitch and roll in
 * degrees, the screen corners and scale, plus clip and bounds rectangles.
 */
package com.mg37.texturemixer.preview;

import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Each RenderQuad needs at least 12 position floats and 8 uv floats, because the renderer reads
 * vertex i at offsets 3i and 2i.
 */
public record ModelPreviewRenderState(
        List<RenderQuad> quads,
        float yaw,
        float pitch,
        float roll,
        int x0,
        int y0,
        int x1,
        int y1,
        float scale,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
) implements PictureInPictureRenderState {
    /**
     * Convenience constructor for previews without clipping: scissorArea is null and bounds comes
     * from the corners alone.
     */
    public ModelPreviewRenderState(
            List<RenderQuad> quads,
            float yaw,
            float pitch,
            float roll,
            int x0,
            int y0,
            int x1,
            int y1,
            float scale) {
        this(quads, yaw, pitch, roll, x0, y0, x1, y1, scale, null,
                PictureInPictureRenderState.getBounds(x0, y0, x1, y1, null));
    }

    /** One textured quad: four positions (xyz each), four uvs, a face normal, a color and whether it is back-face culled. */
    public record RenderQuad(
            Identifier texture, boolean translucent, float[] positions, float[] uvs, Vector3f normal, int color, boolean cull) {}
}
