// Stand-in for Minecraft's Registry: ids to values.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T>, HolderLookup.RegistryLookup<T> {
    Optional<T> getOptional(Identifier id);

    @Nullable Identifier getKey(T value);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        T value = getOptional(key.identifier()).orElseThrow(
                () -> new IllegalStateException("Missing key in " + key().identifier() + ": " + key.identifier()));
        // Unlike the game, this gives a new reference each call, with no components bound.
        return new Holder.Reference<>(key, value);
    }
}
