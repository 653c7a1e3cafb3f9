// Stand-in for Minecraft's LevelTickAccess: scheduled ticks of a level (type only).
package net.minecraft.world.ticks;

public interface LevelTickAccess<T> {
}
