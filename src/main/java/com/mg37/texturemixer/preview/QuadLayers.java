/*
 * Maps a texture and two flags to one of four render types for drawing preview quads.
 */
package com.mg37.texturemixer.preview;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Picks the render type for preview quads by translucency and face culling.
 */
final class QuadLayers {
    private QuadLayers() {
    }

    /**
     * For example, translucent and culled gives itemTranslucent, and opaque and unculled gives
     * entityCutout.
     */
    static RenderType of(final Identifier texture, final boolean translucent, final boolean culled) {
        if (translucent) {
            return culled ? RenderTypes.itemTranslucent(texture) : RenderTypes.entityTranslucent(texture);
        }
        return culled ? RenderTypes.entityCutoutCull(texture) : RenderTypes.entityCutout(texture);
    }
}
