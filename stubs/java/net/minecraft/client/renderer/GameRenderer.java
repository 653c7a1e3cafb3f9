// Stand-in for Minecraft's GameRenderer (placeholder, filled by the code that needs it).
package net.minecraft.client.renderer;

public class GameRenderer {
}
