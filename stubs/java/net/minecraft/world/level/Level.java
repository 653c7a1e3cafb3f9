// Stand-in for Minecraft's Level (placeholder, filled by the code that needs it).
package net.minecraft.world.level;

public abstract class Level {
}
