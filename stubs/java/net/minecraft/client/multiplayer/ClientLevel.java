// Stand-in for Minecraft's ClientLevel: the level the client shows (none here).
package net.minecraft.client.multiplayer;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public abstract class ClientLevel extends Level {
    public static class ClientLevelData implements LevelData {
        public ClientLevelData(Difficulty difficulty, boolean hardcore, boolean isFlat) {
        }
    }
}
