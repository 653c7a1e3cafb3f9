// Stand-in for Minecraft's Registry: ids to values.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    Optional<T> getOptional(Identifier id);

    @Nullable Identifier getKey(T value);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();
}
