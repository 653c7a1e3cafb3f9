// Stand-in for Minecraft's EmptyLevelChunk: a chunk with nothing in it.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class EmptyLevelChunk extends ChunkAccess {
    /**
     * All arguments are dropped; the game's chunk keeps its level, position and biome.
     */
    public EmptyLevelChunk(Level level, ChunkPos pos, Holder<Biome> biome) {
    }
}
