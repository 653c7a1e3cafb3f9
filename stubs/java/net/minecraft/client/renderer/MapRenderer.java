// Stand-in for Minecraft's MapRenderer: draws maps; nothing here.
package net.minecraft.client.renderer;

public class MapRenderer {
}
