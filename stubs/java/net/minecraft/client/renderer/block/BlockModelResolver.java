// Stand-in for Minecraft's BlockModelResolver: finds block models; nothing here.
package net.minecraft.client.renderer.block;

public class BlockModelResolver {
}
