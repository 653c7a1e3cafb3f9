package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.TextureMixer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * The entities mob previews are drawn from: one per type, made in the {@link PreviewLevel}. A type
 * whose entity failed once is not tried again; its previews take the stateless path.
 */
public final class PreviewEntities {
    /**
     * Entities are kept per type and reused, not made again for each preview.
     */
    private static final Map<EntityType<?>, Entity> ENTITIES = new HashMap<>();
    private static final Set<EntityType<?>> BROKEN = new HashSet<>();

    private PreviewEntities() {
    }

    /**
     * The type's preview entity, or null while the preview level is not ready, or when the type
     * cannot be made.
     */
    @Nullable
    public static Entity get(final EntityType<?> type) {
        Entity entity = ENTITIES.get(type);
        // A cached entity is returned at once; a broken type returns null, because markBroken
        // removed its entity.
        if (entity != null || BROKEN.contains(type)) {
            return entity;
        }
        final PreviewLevel level = PreviewLevel.get();
        // A missing level is not a failure: the type is not marked and is tried again later.
        if (level == null) {
            return null;
        }
        try {
            // Player types are made by PlayerPreview rather than by the type itself.
            entity = PlayerPreview.isPlayer(type) ? PlayerPreview.createEntity(level)
                    : type.create(level, EntitySpawnReason.LOAD);
        } catch (final RuntimeException | LinkageError e) {
            markBroken(type, e);
            return null;
        }
        // A type that makes no entity counts as broken like one that throws.
        if (entity == null) {
            markBroken(type, new IllegalStateException("The type makes no entity"));
            return null;
        }
        ENTITIES.put(type, entity);
        return entity;
    }

    /** The type's entity failed: drop it and never make it again. */
    public static void markBroken(@Nullable final EntityType<?> type, final Throwable error) {
        // add() is false for a type already marked, so each type is logged once.
        if (type != null && BROKEN.add(type)) {
            ENTITIES.remove(type);
            TextureMixer.LOGGER.warn("Could not preview {} as an entity, drawing it from its renderer", type, error);
        }
    }
}
