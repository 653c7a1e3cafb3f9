// Stand-in for Minecraft's Holder: a registered value, by reference with its key and bound components.
package net.minecraft.core;

import java.util.Objects;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public interface Holder<T> {
    T value();

    class Reference<T> implements Holder<T> {
        private final @Nullable ResourceKey<T> key;
        private final T value;
        private @Nullable DataComponentMap components;

        public Reference(@Nullable ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Returns null for a reference made without a key; the game's Reference throws
         * IllegalStateException for an unbound key.
         */
        public @Nullable ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        public DataComponentMap components() {
            return Objects.requireNonNull(components, "Components not bound yet");
        }

        public void bindComponents(DataComponentMap components) {
            this.components = components;
        }
    }
}
