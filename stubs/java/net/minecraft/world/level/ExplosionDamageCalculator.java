// Stand-in for Minecraft's ExplosionDamageCalculator: how an explosion damages (type only).
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
