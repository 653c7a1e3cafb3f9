// Stand-in for Minecraft's AvatarRenderer: the renderer of player-shaped entities; its model has no boxes here.
package net.minecraft.client.renderer.entity.player;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.Entity;

public class AvatarRenderer<T extends Entity> extends LivingEntityRenderer<T, AvatarRenderState, EntityModel<AvatarRenderState>> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        // The slim flag is ignored and the model has no boxes or children, unlike Minecraft's
        // baked player model.
        super(context, new EntityModel<>(new ModelPart(List.of(), Map.of())));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.skin = DefaultPlayerSkin.getDefaultSkin();
    }
}
