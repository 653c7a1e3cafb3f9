// Stand-in for Minecraft's SkinManager: looks up a profile's skin; no skin server here, so none is found.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.PlayerSkin;

public class SkinManager {
    public CompletableFuture<Optional<PlayerSkin>> get(GameProfile profile) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
