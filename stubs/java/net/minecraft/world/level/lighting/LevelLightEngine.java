// Stand-in for Minecraft's LevelLightEngine: a level's light (no light is computed here).
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.chunk.ChunkSource;

public class LevelLightEngine {
    public LevelLightEngine(ChunkSource chunks, boolean blockLight, boolean skyLight) {
    }
}
