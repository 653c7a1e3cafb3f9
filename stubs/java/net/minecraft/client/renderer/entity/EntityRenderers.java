// Stand-in for Minecraft's EntityRenderers: the providers of the types (none here) and the player renderers per skin model.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;

public final class EntityRenderers {
    /**
     * Stays empty here; Minecraft fills it with the vanilla entity types' providers.
     */
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRenderers() {
    }

    public static Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> createAvatarRenderers(
            EntityRendererProvider.Context context) {
        Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> renderers = new EnumMap<>(PlayerModelType.class);
        for (PlayerModelType model : PlayerModelType.values()) {
            renderers.put(model, new AvatarRenderer<>(context, model == PlayerModelType.SLIM));
        }
        return renderers;
    }
}
