// Stand-in for Minecraft's WorldBorder: the level's border (never moves here).
package net.minecraft.world.level.border;

public class WorldBorder {
}
