// Stand-in for Minecraft's DefaultPlayerSkin: the skin a player without one of their own wears.
package net.minecraft.client.resources;

import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin(PlayerModelType.WIDE);

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin getDefaultSkin() {
        return DEFAULT;
    }
}
