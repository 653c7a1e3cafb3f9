// Stand-in for Minecraft's PictureInPictureRenderer: poses a state's box as the game does and runs renderToTexture with a collector that draws nothing.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    public abstract Class<T> getRenderStateClass();

    /**
     * This builds only the pose and runs renderToTexture. The game's prepare also sets up the
     * target texture and its projection.
     */
    public void prepare(T state, GuiRenderState guiState, FeatureRenderDispatcher features, int guiScale) {
        int width = (state.x1() - state.x0()) * guiScale;
        int height = (state.y1() - state.y0()) * guiScale;
        PoseStack poseStack = new PoseStack();
        poseStack.translate(width / 2.0f, getTranslateY(height, guiScale), 0.0f);
        float scale = guiScale * state.scale();
        poseStack.scale(scale, scale, -scale);
        renderToTexture(state, poseStack, new SubmitNodeCollector());
    }

    protected abstract void renderToTexture(T state, PoseStack poseStack, SubmitNodeCollector collector);

    protected abstract float getTranslateY(int height, int guiScale);

    protected abstract String getTextureLabel();
}
