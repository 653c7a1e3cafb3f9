// Stand-in for Minecraft's TickRateManager: the level's tick rate (never changed here).
package net.minecraft.world;

public class TickRateManager {
}
