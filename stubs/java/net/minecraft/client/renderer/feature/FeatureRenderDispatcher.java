// Stand-in for Minecraft's FeatureRenderDispatcher (placeholder: renders submitted features; unused here).
package net.minecraft.client.renderer.feature;

public class FeatureRenderDispatcher {
}
