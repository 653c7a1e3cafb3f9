// Stand-in for Minecraft's BuiltInRegistries: blocks, items and entity types of a small vanilla set.
package net.minecraft.core.registries;

import java.util.Objects;

import com.mojang.serialization.Lifecycle;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, Lifecycle.stable());
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, Lifecycle.stable());
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE =
            new MappedRegistry<>(Registries.ENTITY_TYPE, Lifecycle.stable());
    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")), Lifecycle.stable());
    public static final DataComponentInitializers DATA_COMPONENT_INITIALIZERS = new DataComponentInitializers();

    static {
        // the game's bootstrap: every vanilla entry is registered before the registries are read
        // (a class already being initialised reads null here, so the fields are not dereferenced)
        Objects.hash(Blocks.AIR, Items.AIR, EntityTypes.PLAYER);
        REGISTRY.register(Registries.BLOCK.identifier(), BLOCK);
        REGISTRY.register(Registries.ITEM.identifier(), ITEM);
        REGISTRY.register(Registries.ENTITY_TYPE.identifier(), ENTITY_TYPE);
    }

    private BuiltInRegistries() {
    }
}
