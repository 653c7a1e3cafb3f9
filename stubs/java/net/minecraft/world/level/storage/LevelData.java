// Stand-in for Minecraft's LevelData: a level's saved settings (its respawn point type here).
package net.minecraft.world.level.storage;

public interface LevelData {
    final class RespawnData {
        public static final RespawnData DEFAULT = new RespawnData();

        private RespawnData() {
        }
    }
}
