// Stand-in for Minecraft's Difficulty: the game difficulty.
package net.minecraft.world;

public enum Difficulty {
    NORMAL
}
