// Stand-in for Minecraft's AbstractClientPlayer: a player on the client.
package net.minecraft.client.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(EntityType<?> type, Level level) {
        super(type, level);
    }
}
