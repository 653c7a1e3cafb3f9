// Stand-in for Minecraft's ChunkAccess: a chunk (type only).
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
