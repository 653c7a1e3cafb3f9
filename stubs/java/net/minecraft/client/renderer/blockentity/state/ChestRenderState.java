// Stand-in for Minecraft's ChestRenderState: the state ChestRenderer draws a chest from.
package net.minecraft.client.renderer.blockentity.state;

public class ChestRenderState extends BlockEntityRenderState {
}
