// Stand-in for Minecraft's ChunkStatus: how far a chunk is generated (type only).
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
}
