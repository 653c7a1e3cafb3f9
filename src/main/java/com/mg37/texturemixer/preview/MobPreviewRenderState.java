/*
 * Immutable snapshot of one mob preview for the GUI's picture-in-picture pass: the entity's render
 * state, rotation, optional camera angle, offset and scale, the screen corners and clip area, the
 * texture remap, and the ModelFit that collects the measured extent. MobPreviewRenderer reads
 * these fields while preparing and drawing the preview.
 */
package com.mg37.texturemixer.preview;

import java.util.Map;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * stateless picks which broken list MobPreviewRenderer marks when the preview throws; renderer,
 * when set together with an entity type, is installed for that type only while prepare runs.
 */
public record MobPreviewRenderState(
        EntityRenderState renderState,
        boolean stateless,
        Quaternionf rotation,
        @Nullable Quaternionf cameraAngle,
        Vector3f offset,
        /** Texture replacements applied while this preview renders. */
        Map<Identifier, Identifier> remap,
        int x0,
        int y0,
        int x1,
        int y1,
        float scale,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds,
        ModelFit fit,
        @Nullable EntityRenderer<?, ?> renderer
) implements PictureInPictureRenderState {

    public MobPreviewRenderState(
            EntityRenderState renderState,
            boolean stateless,
            Quaternionf rotation,
            @Nullable Quaternionf cameraAngle,
            Vector3f offset,
            Map<Identifier, Identifier> remap,
            int x0,
            int y0,
            int x1,
            int y1,
            float scale,
            @Nullable ScreenRectangle scissorArea,
            ModelFit fit,
            @Nullable EntityRenderer<?, ?> renderer) {
        // bounds is derived from the corners and the optional scissor area, so callers never
        // compute it themselves.
        this(renderState, stateless, rotation, cameraAngle, offset, remap, x0, y0, x1, y1, scale, scissorArea,
                PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea), fit, renderer);
    }
}
