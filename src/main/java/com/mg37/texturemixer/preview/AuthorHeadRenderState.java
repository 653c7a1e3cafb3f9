/*
 * Carries what one frame needs to draw the author head as a picture-in-picture element: the mesh,
 * the skin texture, the turn angles, the screen rectangle from x0,y0 to x1,y1, and the scale.
 */
package com.mg37.texturemixer.preview;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** The author head in the screen's header: its mesh, skin and turn, drawn by {@link AuthorHeadRenderer}. */
public record AuthorHeadRenderState(
        AuthorHeadMesh mesh,
        Identifier texture,
        float yaw,
        float pitch,
        int x0,
        int y0,
        int x1,
        int y1,
        float scale,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
) implements PictureInPictureRenderState {
    /**
     * The short form for a head that is never clipped: it passes a null scissor area.
     */
    public AuthorHeadRenderState(
            AuthorHeadMesh mesh,
            Identifier texture,
            float yaw,
            float pitch,
            int x0,
            int y0,
            int x1,
            int y1,
            float scale) {
        // With no scissor area given, the bounds come from the four corners alone.
        this(mesh, texture, yaw, pitch, x0, y0, x1, y1, scale, null,
                PictureInPictureRenderState.getBounds(x0, y0, x1, y1, null));
    }
}
