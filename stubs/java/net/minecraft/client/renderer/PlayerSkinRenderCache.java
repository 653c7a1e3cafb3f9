// Stand-in for Minecraft's PlayerSkinRenderCache: the skins drawn on player-shaped entities.
package net.minecraft.client.renderer;

public class PlayerSkinRenderCache {
}
