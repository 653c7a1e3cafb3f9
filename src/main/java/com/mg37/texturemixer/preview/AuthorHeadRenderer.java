package com.mg37.texturemixer.preview;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** Draws the author head's {@link AuthorHeadMesh} with its skin, turned by the state's yaw and pitch. */
public class AuthorHeadRenderer extends PictureInPictureRenderer<AuthorHeadRenderState> {
    @Override
    public Class<AuthorHeadRenderState> getRenderStateClass() {
        return AuthorHeadRenderState.class;
    }

    @Override
    protected void renderToTexture(AuthorHeadRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        // Entity lighting for the UI is set before the mesh is submitted, so the head is lit like
        // other entities drawn in screens.
        Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ENTITY_IN_UI);
        // The mesh is y-up with its face towards +z: turn it upright and facing the viewer, then apply pitch and yaw.
        poseStack.mulPose(Axis.ZP.rotationDegrees(180));
        poseStack.mulPose(Axis.YP.rotationDegrees(180));
        // Multiplied pitch then yaw, so yaw turns the mesh about its own vertical axis first and
        // pitch then tilts it; swapping them tilts the yaw axis.
        poseStack.mulPose(Axis.XP.rotationDegrees(state.pitch()));
        poseStack.mulPose(Axis.YP.rotationDegrees(state.yaw()));
        // Cutout with back-face culling: transparent skin pixels are dropped and the hidden faces
        // are not drawn.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutoutCull(state.texture()),
                (pose, consumer) -> state.mesh().emit(consumer, pose));
    }

    @Override
    protected float getTranslateY(int height, int guiScale) {
        // Translating by half the height puts the head's origin at the vertical centre of the
        // texture.
        return height / 2.0f;
    }

    @Override
    protected String getTextureLabel() {
        return "texturemixer author head";
    }
}
