package com.mg37.texturemixer.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Calls a living renderer's own scaling of the pose, as its submit does before the model. */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {
    /**
     * Invokes the renderer's own scale step on the given pose stack with the given state.
     */
    @Invoker("scale")
    void texturemixer$scale(LivingEntityRenderState state, PoseStack poseStack);
}
