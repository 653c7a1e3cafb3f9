// Stand-in for Minecraft's FluidState: the fluid in a block (type only).
package net.minecraft.world.level.material;

public class FluidState {
}
