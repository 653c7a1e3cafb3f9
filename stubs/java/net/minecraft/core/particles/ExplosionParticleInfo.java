// Stand-in for Minecraft's ExplosionParticleInfo: a particle an explosion may spawn (type only).
package net.minecraft.core.particles;

public final class ExplosionParticleInfo {
}
