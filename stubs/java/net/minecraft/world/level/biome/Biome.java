// Stand-in for Minecraft's Biome: a biome (no climate or effects here).
package net.minecraft.world.level.biome;

public final class Biome {
}
