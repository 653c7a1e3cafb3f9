// Stand-in for Minecraft's Nameable: something that may carry a custom name.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public interface Nameable {
    default @Nullable Component getCustomName() {
        return null;
    }

    default boolean hasCustomName() {
        return getCustomName() != null;
    }
}
