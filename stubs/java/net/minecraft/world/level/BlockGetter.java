// Stand-in for Minecraft's BlockGetter: something blocks can be read from (type only).
package net.minecraft.world.level;

public interface BlockGetter {
}
