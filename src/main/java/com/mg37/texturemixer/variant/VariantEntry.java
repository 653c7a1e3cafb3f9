package com.mg37.texturemixer.variant;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * A vanilla entity texture together with every alternative the resource packs
 * define for it. Its key is {@code texture.toString()}.
 */
public record VariantEntry(
        Identifier texture,
        String relativePath,
        List<VariantEntry.Variant> variants,
        /** Entity this texture belongs to, if known. */
        @Nullable EntityType<?> entityType) {

    public String key() {
        return texture.toString();
    }

    /** Position of {@code number} in {@link #variants}, or -1. */
    public int indexOf(int number) {
        // Linear scan, and the first match wins if numbers repeat.
        for (int i = 0; i < variants.size(); i++) {
            if (variants.get(i).number() == number) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasVariant(int number) {
        return indexOf(number) >= 0;
    }

    public String fileName() {
        int slash = relativePath.lastIndexOf('/');
        // A path without a slash is returned whole, e.g. "creeper/creeper" gives "creeper" and
        // "pig" gives "pig".
        return slash < 0 ? relativePath : relativePath.substring(slash + 1);
    }

    /**
     * Null when the entity for this texture is not known.
     */
    @Nullable
    public EntityType<?> entityType() {
        return entityType;
    }

    /** One concrete texture file a variant maps to. */
    public record Variant(
            int number,
            Identifier location,
            String packId) {
    }
}
