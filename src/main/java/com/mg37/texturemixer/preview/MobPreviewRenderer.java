/*
 * Draws a mob into an offscreen GUI texture and measures the posed model for framing. prepare
 * opens the state's texture remap and optional renderer override, runs the base prepare, then
 * samples the model into the state's ModelFit unless the fit is frozen; a finally block closes
 * both overrides. renderToTexture applies lighting, rotation, offset, an optional camera
 * orientation and an iron golem sway, then submits the entity. A RuntimeException in either step
 * marks the entity type broken instead of propagating.
 */
package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.mixin.LivingEntityRendererAccessor;
import com.mg37.texturemixer.mixin.ModelPartAccessor;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class MobPreviewRenderer extends PictureInPictureRenderer<MobPreviewRenderState> {
    private final EntityRenderDispatcher entityRenderDispatcher;

    public MobPreviewRenderer(EntityRenderDispatcher entityRenderDispatcher) {
        this.entityRenderDispatcher = entityRenderDispatcher;
    }

    @Override
    public Class<MobPreviewRenderState> getRenderStateClass() {
        return MobPreviewRenderState.class;
    }

    @Override
    public void prepare(MobPreviewRenderState state, GuiRenderState guiState, FeatureRenderDispatcher features, int guiScale) {
        // Everything rendered or measured before the finally block sees this remap and renderer
        // override.
        PreviewTextures.begin(state.remap());
        if (state.renderer() != null && state.renderState().entityType != null) {
            PreviewRenderers.begin(state.renderState().entityType, state.renderer());
        }
        try {
            super.prepare(state, guiState, features, guiScale);
            // Measuring runs after rendering on the same render state; a frozen fit is not sampled
            // again.
            if (!state.fit().frozen()) {
                measure(state.renderState(), state.fit());
            }
        } catch (RuntimeException e) {
            // The base class skipped its own cleanup when it threw, so clear the output
            // overrides by hand.
            RenderSystem.outputColorTextureOverride = null;
            RenderSystem.outputDepthTextureOverride = null;
            markBroken(state, e);
        } finally {
            PreviewTextures.end();
            PreviewRenderers.end();
        }
    }

    @Override
    protected void renderToTexture(MobPreviewRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ENTITY_IN_UI);
        poseStack.mulPose(state.rotation());
        poseStack.translate(state.offset().x, state.offset().y, state.offset().z);
        CameraRenderState camera = new CameraRenderState();
        if (state.cameraAngle() != null) {
            // conjugate writes the inverse rotation into a new quaternion, leaving the state's
            // angle unchanged, then a half turn about Y is added; with no angle the camera keeps
            // its default orientation.
            camera.orientation = state.cameraAngle().conjugate(new Quaternionf()).rotateY((float) Math.PI);
        }

        try {
            // Walking iron golems sway side to side; tilt the preview along with the walk cycle.
            if (state.renderState() instanceof IronGolemRenderState golem && golem.walkAnimationSpeed >= 0.01f) {
                // A triangle wave of period 13 between -1 and 1: walkAnimationPos 0 gives (|6 -
                // 6.5| - 3.25) / 3.25 ≈ -0.85 and a tilt of about +5.5°, 0.5 gives -1 and +6.5°, 7
                // gives +1 and -6.5°.
                float sway = (Math.abs((golem.walkAnimationPos + 6.0f) % 13.0f - 6.5f) - 3.25f) / 3.25f;
                poseStack.mulPose(Axis.ZP.rotationDegrees(-6.5f * sway));
            }

            // Submitting at 0, 0, 0 leaves all placement to the pose stack built above.
            entityRenderDispatcher.submit(state.renderState(), camera, 0.0, 0.0, 0.0, poseStack, collector);
        } catch (RuntimeException e) {
            // A mob failing at submit time leaves its preview blank instead of breaking the screen.
            markBroken(state, e);
        }
    }

    private static void markBroken(MobPreviewRenderState state, RuntimeException e) {
        // Stateless and entity-backed previews keep separate broken lists, so the failure is
        // recorded where this render state came from.
        if (state.stateless()) {
            StatelessMobs.markBroken(state.renderState().entityType, e);
        } else {
            PreviewEntities.markBroken(state.renderState().entityType, e);
        }
    }

    /** Samples the posed model's extremes in model space, for framing. */
    private void measure(EntityRenderState renderState, ModelFit fit) {
        EntityRenderer<?, ?> rawRenderer = entityRenderDispatcher.getRenderer(renderState);
        if (rawRenderer instanceof LivingEntityRenderer<?, ?, ?> renderer
                && renderState instanceof LivingEntityRenderState livingRenderState) {
            // Mirror LivingEntityRenderer.submit's pose up to the model root.
            PoseStack poseStack = new PoseStack();
            // The steps must stay in this order, flip, per-entity scale, then downward shift, or
            // the sampled corners would be mirrored or offset from the drawn model.
            poseStack.scale(-1.0f, -1.0f, 1.0f);
            ((LivingEntityRendererAccessor) renderer).texturemixer$scale(livingRenderState, poseStack);
            poseStack.translate(0.0f, -1.501f, 0.0f);
            visit(renderer.getModel().root(), poseStack, fit);
        } else {
            // Non-living renderers have no model tree to walk, so two opposite bounding box
            // corners stand in: a 0.6 by 1.8 box adds (0.3, 0, 0.3) and (-0.3, 1.8, -0.3).
            float halfWidth = renderState.boundingBoxWidth / 2.0f;
            fit.add(halfWidth, 0.0f, halfWidth);
            fit.add(-halfWidth, renderState.boundingBoxHeight, -halfWidth);
        }
        fit.endSample();
    }

    private static void visit(ModelPart part, PoseStack poseStack, ModelFit fit) {
        // A hidden part skips its whole subtree; skipDraw only omits the part's own cubes and
        // still visits its children.
        if (!part.visible) {
            return;
        }
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        ModelPartAccessor accessor = (ModelPartAccessor) part;
        if (!part.skipDraw) {
            Matrix4f pose = poseStack.last().pose();
            Vector3f corner = new Vector3f();
            for (ModelPart.Cube cube : accessor.texturemixer$cubes()) {
                // Bits 0, 1 and 2 of i choose min or max on x, y and z, covering all eight
                // corners; i = 5 (binary 101) picks maxX, minY, maxZ. Dividing by 16 puts cube
                // coordinates on the pose's scale.
                for (int i = 0; i < 8; i++) {
                    float x = ((i & 1) == 0 ? cube.minX : cube.maxX) / 16.0f;
                    float y = ((i & 2) == 0 ? cube.minY : cube.maxY) / 16.0f;
                    float z = ((i & 4) == 0 ? cube.minZ : cube.maxZ) / 16.0f;
                    pose.transformPosition(x, y, z, corner);
                    fit.add(corner.x, corner.y, corner.z);
                }
            }
        }
        for (ModelPart child : accessor.texturemixer$children().values()) {
            visit(child, poseStack, fit);
        }
        // Popping here keeps this part's transform from leaking into its siblings.
        poseStack.popPose();
    }

    @Override
    protected float getTranslateY(int height, int guiScale) {
        return height / 2.0f;
    }

    @Override
    protected String getTextureLabel() {
        return "texturemixer mob preview";
    }
}
