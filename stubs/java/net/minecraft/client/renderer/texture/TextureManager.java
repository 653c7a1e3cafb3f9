// Stand-in for Minecraft's TextureManager (placeholder, filled by the code that needs it).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
