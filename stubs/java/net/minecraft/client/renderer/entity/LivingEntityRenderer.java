// Stand-in for Minecraft's LivingEntityRenderer: a renderer with a model and a scale hook (the mod's accessor implemented as the mixin would).
package net.minecraft.client.renderer.entity;

import com.mg37.texturemixer.mixin.LivingEntityRendererAccessor;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class LivingEntityRenderer<T extends Entity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements LivingEntityRendererAccessor {
    protected final M model;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    protected void scale(S state, PoseStack poseStack) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void texturemixer$scale(LivingEntityRenderState state, PoseStack poseStack) {
        scale((S) state, poseStack);
    }
}
