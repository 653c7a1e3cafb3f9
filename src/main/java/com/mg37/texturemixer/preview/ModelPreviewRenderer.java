/*
 * Draws a list of prebuilt textured quads into an offscreen GUI texture, with no entity involved.
 * renderToTexture sets entity UI lighting, orients the pose from the state's pitch, yaw and roll,
 * then submits opaque quads before translucent ones, each pass batched by render type.
 */
package com.mg37.texturemixer.preview;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class ModelPreviewRenderer extends PictureInPictureRenderer<ModelPreviewRenderState> {
    @Override
    public Class<ModelPreviewRenderState> getRenderStateClass() {
        return ModelPreviewRenderState.class;
    }

    @Override
    protected void renderToTexture(ModelPreviewRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ENTITY_IN_UI);

        // Turn the quads into the preview's orientation, then apply pitch, yaw and roll.
        poseStack.mulPose(Axis.ZP.rotationDegrees(180));
        // Together the two half turns about Z and Y equal one half turn about X, flipping y and z.
        // Since each mulPose post-multiplies, vertices turn by roll first, then yaw, then pitch,
        // then that flip.
        poseStack.mulPose(Axis.YP.rotationDegrees(180));
        poseStack.mulPose(Axis.XP.rotationDegrees(state.pitch()));
        poseStack.mulPose(Axis.YP.rotationDegrees(state.yaw()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(state.roll()));

        // Two passes, opaque quads first, then translucent ones; within each pass the quads
        // are grouped by render type and each group is submitted as one batch.
        for (boolean translucentPass : new boolean[]{false, true}) {
            // LinkedHashMap keeps groups in the order their first quad appears: opaque quads with
            // textures A, B, A give two batches, A with quads 1 and 3, then B.
            Map<RenderType, List<ModelPreviewRenderState.RenderQuad>> groups = new LinkedHashMap<>();
            for (ModelPreviewRenderState.RenderQuad quad : state.quads()) {
                if (quad.translucent() == translucentPass) {
                    // The key combines texture, pass and cull, so quads that differ only in
                    // culling go into separate batches.
                    groups.computeIfAbsent(QuadLayers.of(quad.texture(), translucentPass, quad.cull()), type -> new ArrayList<>()).add(quad);
                }
            }
            groups.forEach((renderType, typeQuads) -> collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> {
                for (ModelPreviewRenderState.RenderQuad quad : typeQuads) {
                    for (int i = 0; i < 4; i++) {
                        // Vertex i reads positions 3i to 3i+2 and uvs 2i and 2i+1; all four
                        // vertices share the quad's color and its normal, which is transformed by
                        // the pose.
                        consumer.addVertex(pose, quad.positions()[i * 3], quad.positions()[i * 3 + 1], quad.positions()[i * 3 + 2])
                                .setColor(quad.color())
                                .setUv(quad.uvs()[i * 2], quad.uvs()[i * 2 + 1])
                                .setOverlay(OverlayTexture.NO_OVERLAY)
                                .setLight(15728880)
                                .setNormal(pose, quad.normal().x, quad.normal().y, quad.normal().z);
                    }
                }
            }));
        }
    }

    @Override
    protected float getTranslateY(int height, int guiScale) {
        return height / 2.0f;
    }

    @Override
    protected String getTextureLabel() {
        return "texturemixer model preview";
    }
}
