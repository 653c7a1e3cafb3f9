// Stand-in for Minecraft's BlackholeTickAccess: tick access that drops everything.
package net.minecraft.world.ticks;

public final class BlackholeTickAccess {
    private BlackholeTickAccess() {
    }

    public static <T> LevelTickAccess<T> emptyLevelList() {
        // A new object each call; the game returns one shared instance.
        return new LevelTickAccess<>() {
        };
    }
}
