/*
 * Intercepts EntityRenderDispatcher's renderer lookup for a render state: when PreviewRenderers
 * has an active renderer for the state's entity type, that renderer is returned instead and the
 * stock lookup is skipped.
 */
package com.mg37.texturemixer.mixin;

import com.mg37.texturemixer.preview.PreviewRenderers;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While a mob preview renders, its baked renderer stands in for the live one of its type. */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    @Inject(method = "getRenderer(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;)"
            + "Lnet/minecraft/client/renderer/entity/EntityRenderer;", at = @At("HEAD"), cancellable = true,
            remap = false)
    private void texturemixer$previewRenderer(EntityRenderState state, CallbackInfoReturnable<EntityRenderer<?, ?>> cir) {
        // A null result lets the normal lookup run unchanged.
        EntityRenderer<?, ?> renderer = PreviewRenderers.active(state.entityType);
        if (renderer != null) {
            // Setting the return value on this cancellable HEAD injection ends the method before
            // the stock lookup runs.
            cir.setReturnValue(renderer);
        }
    }
}
