// Stand-in for Minecraft's HolderLookup: lists a registry's entries; a Provider lists registries.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Stream<Holder.Reference<T>> listElements();

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<T>> key();
    }

    interface Provider {
        Stream<RegistryLookup<?>> listRegistries();
    }
}
