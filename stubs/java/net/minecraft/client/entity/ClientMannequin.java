// Stand-in for Minecraft's ClientMannequin: a player-shaped entity on the client.
package net.minecraft.client.entity;

import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientMannequin extends Player {
    public ClientMannequin(Level level, PlayerSkinRenderCache playerSkinRenderCache) {
        super(EntityTypes.MANNEQUIN, level);
    }
}
