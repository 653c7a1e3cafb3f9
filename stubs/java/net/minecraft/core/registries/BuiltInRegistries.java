// Stand-in for Minecraft's BuiltInRegistries: blocks, items and entity types of a small vanilla set.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>();
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>();
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>();

    static {
        // the game's bootstrap: every vanilla entry is registered before the registries are read
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        EntityTypes.PLAYER.getClass();
    }

    private BuiltInRegistries() {
    }
}
