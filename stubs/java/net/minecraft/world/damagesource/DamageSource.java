// Stand-in for Minecraft's DamageSource: the cause of damage (type only).
package net.minecraft.world.damagesource;

public class DamageSource {
}
