package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.mixin.EntityRenderDispatcherAccessor;
import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientMannequin;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Player-specific preview helpers: the local player's skin, a mannequin entity to
 * stand in for the player, and the avatar render state.
 */
public final class PlayerPreview {
    /**
     * The skin lookup is started once and never reset in this class, so later calls reuse the same
     * future.
     */
    private static @Nullable CompletableFuture<Optional<PlayerSkin>> skin;

    private PlayerPreview() {
    }

    /** A client mannequin standing in for the player in previews. */
    public static Entity createEntity(Level level) {
        Minecraft minecraft = Minecraft.getInstance();
        // The mannequin is given the dispatcher's own player skin cache.
        PlayerSkinRenderCache playerSkinRenderCache =
                ((EntityRenderDispatcherAccessor) minecraft.getEntityRenderDispatcher()).texturemixer$playerSkinRenderCache();
        return new ClientMannequin(level, playerSkinRenderCache);
    }

    private static GameProfile profile() {
        return Minecraft.getInstance().getGameProfile();
    }

    /** The local player's skin model. */
    public static Object skinModel() {
        return skin().model();
    }

    public static boolean isPlayer(@Nullable EntityType<?> entityType) {
        // A null type gives false.
        return entityType == EntityTypes.PLAYER;
    }

    public static PlayerSkin skin() {
        Minecraft minecraft = Minecraft.getInstance();
        if (skin == null) {
            try {
                skin = minecraft.getSkinManager().get(minecraft.getGameProfile());
            } catch (RuntimeException e) {
                // Treat a throwing lookup like a failed one: fall back to the default skin
                // and don't retry it every frame.
                skin = CompletableFuture.completedFuture(Optional.empty());
            }
        }
        // getNow does not block. While the lookup is pending, or when it found nothing, the
        // default skin is returned, so early frames can show it.
        Optional<PlayerSkin> loaded = skin.getNow(null);
        return loaded != null && loaded.isPresent() ? loaded.get() : DefaultPlayerSkin.getDefaultSkin();
    }

    /**
     * An AvatarRenderState for the preview, created by the given renderer (or the one
     * matching the player's skin when none is given). The preview always sizes as the player.
     */
    public static AvatarRenderState create(@Nullable EntityRenderer<?, ?> bakedRenderer) {
        // A probe state carrying the skin picks the renderer when none is given.
        AvatarRenderState probe = new AvatarRenderState();
        probe.skin = skin();
        EntityRenderer<?, ?> renderer = bakedRenderer != null
                ? bakedRenderer
                : Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(probe);
        EntityRenderState created = renderer.createRenderState();

        // If the renderer creates a non-avatar state, the probe itself becomes the preview state.
        AvatarRenderState state = created instanceof AvatarRenderState asAvatar ? asAvatar : probe;
        state.skin = probe.skin;
        state.entityType = EntityTypes.PLAYER;
        // Size comes from the player type's dimensions, whichever renderer created the state.
        EntityDimensions dimensions = EntityTypes.PLAYER.getDimensions();
        state.boundingBoxWidth = dimensions.width();
        state.boundingBoxHeight = dimensions.height();
        // The cape is always hidden in the preview.
        state.showCape = false;
        return state;
    }
}
