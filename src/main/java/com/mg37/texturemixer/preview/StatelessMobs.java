package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.TextureMixer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * Render states made straight from a type's renderer, without an entity: the preview of a mob whose
 * entity cannot be made. A type that failed once is not tried again; its preview shows nothing.
 */
public final class StatelessMobs {
    /**
     * Types whose render state failed once; they are not tried again.
     */
    private static final Set<EntityType<?>> BROKEN = new HashSet<>();

    private StatelessMobs() {
    }

    /**
     * A fresh render state of the type, sized as the type, or null when it cannot be made.
     *
     * @param renderer the baked renderer to make it with, or null for the live one
     */
    @Nullable
    public static EntityRenderState create(final EntityType<?> type, @Nullable final EntityRenderer<?, ?> renderer) {
        if (BROKEN.contains(type)) {
            return null;
        }
        try {
            // Players are made by PlayerPreview, with the same baked or live renderer choice.
            if (PlayerPreview.isPlayer(type)) {
                return PlayerPreview.create(renderer);
            }
            EntityRenderer<?, ?> source = renderer;
            // With no baked renderer, the live dispatcher is asked through a probe state carrying
            // only the type.
            if (source == null) {
                final EntityRenderState probe = new EntityRenderState();
                probe.entityType = type;
                source = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(probe);
            }
            final EntityRenderState state = source.createRenderState();
            // With no entity, the type's default dimensions size the state.
            final EntityDimensions dimensions = type.getDimensions();
            state.entityType = type;
            state.boundingBoxWidth = dimensions.width();
            state.boundingBoxHeight = dimensions.height();
            return state;
        } catch (final RuntimeException | LinkageError e) {
            markBroken(type, e);
            return null;
        }
    }

    /** The type's stateless preview failed: never make it again. */
    public static void markBroken(@Nullable final EntityType<?> type, final Throwable error) {
        // add() is false for a type already marked, so each type is logged once.
        if (type != null && BROKEN.add(type)) {
            TextureMixer.LOGGER.warn("Could not preview {}", type, error);
        }
    }
}
