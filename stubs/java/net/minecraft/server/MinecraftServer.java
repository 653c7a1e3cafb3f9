// Stand-in for Minecraft's MinecraftServer: runs tasks on the server thread and holds its levels (none here).
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class MinecraftServer {
    /**
     * Runs the task at once, where the game queues it for the server thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return null;
    }
}
