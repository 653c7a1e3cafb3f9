// Stand-in for Minecraft's ParticleOptions: a particle to spawn (type only).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
