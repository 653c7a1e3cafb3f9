// Stand-in for Minecraft's Scoreboard: teams and objectives (none here).
package net.minecraft.world.scores;

public class Scoreboard {
}
