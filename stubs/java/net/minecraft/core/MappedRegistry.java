// Stand-in for Minecraft's MappedRegistry: a registry kept in insertion order.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this.key = key;
    }

    public <V extends T> V register(Identifier id, V value) {
        // A repeated id overwrites the old entry here; the game throws on a duplicate key.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info) {
        return new Holder.Reference<>(key, register(key.identifier(), value));
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(getKey(value)).map(id -> ResourceKey.create(key, id));
    }

    /**
     * No-op: registration still works afterwards, while the game rejects writes to a frozen
     * registry.
     */
    public Registry<T> freeze() {
        return this;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.entrySet().stream()
                .map(entry -> new Holder.Reference<>(ResourceKey.create(key, entry.getKey()), entry.getValue()));
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
