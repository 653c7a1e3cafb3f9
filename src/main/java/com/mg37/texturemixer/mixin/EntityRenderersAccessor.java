package com.mg37.texturemixer.mixin;

import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the renderer provider registered for each entity type. */
@Mixin(EntityRenderers.class)
public interface EntityRenderersAccessor {
    /**
     * The game's registered map of renderer providers keyed by entity type. Being static, it is
     * called on the interface itself.
     */
    @Accessor("PROVIDERS")
    static Map<EntityType<?>, EntityRendererProvider<?>> texturemixer$providers() {
        // Replaced by the mixin; reached only when it is not applied.
        throw new UnsupportedOperationException();
    }
}
