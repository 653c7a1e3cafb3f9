package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.compat.ItemComponents;
import com.mg37.texturemixer.conflict.MobNames;
import com.mg37.texturemixer.util.Ids;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The item icons of the list rows, and which tab (blocks or items) an item belongs on by its creative tab.
 */
public final class ListIcons {
    private ListIcons() {
    }

    /**
     * Whether the first creative category tab showing the stack is a block tab (top row); {@code null} when no
     * category tab shows it.
     */
    public static @Nullable Boolean inBlockTab(ItemStack stack) {
        // The first category tab in allTabs order that shows the stack decides.
        for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
            if (tab.getType() == CreativeModeTab.Type.CATEGORY && tab.contains(stack)) {
                // A top-row tab counts as a blocks tab; any other row counts as items.
                return tab.row() == CreativeModeTab.Row.TOP;
            }
        }
        // Null, not false, when only non-category tabs (or none) show the stack, so callers can
        // tell "unknown" apart from "items".
        return null;
    }

    /** The entity's spawn egg, or an empty stack. */
    public static ItemStack forEntity(@Nullable EntityType<?> type) {
        Identifier id = type == null ? null : BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // minecraft:creeper looks up minecraft:creeper_spawn_egg; the stack is empty when no such
        // item exists.
        return id == null ? ItemStack.EMPTY : stack(Ids.tryBuild(id.getNamespace(), id.getPath() + "_spawn_egg"));
    }

    /** The block's item, else the item the name gives. */
    public static ItemStack forBlock(String namespace, String name) {
        Identifier id = Ids.tryBuild(namespace, name);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        // A block with no item (asItem is AIR) falls back to an item of the same name.
        if (block != null && block.asItem() != Items.AIR) return make(block.asItem());
        return knownItem(namespace, name);
    }

    public static ItemStack forItem(String namespace, String name) {
        return knownItem(namespace, name);
    }

    /**
     * The item a sound's path names, from its last folder back (dig/stone, the stone item), or the spawn egg of
     * an entity it names (mob/creeper/say); else a note block.
     */
    public static ItemStack forSound(String namespace, String name) {
        String[] segments = name.split("/");
        // Segments are tried from last to first: dig/stone finds stone. mob/creeper/say finds no
        // "say" item or entity, so it moves on to creeper and its egg.
        for (int i = segments.length - 1; i >= 0; i--) {
            Identifier id = Ids.tryBuild(namespace, MobNames.normalize(segments[i]));
            ItemStack item = stack(id);
            // An entity is looked up only when no item has that id.
            if (item.isEmpty() && id != null) item = forEntity(BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null));
            if (!item.isEmpty()) return item;
        }
        // Every sound row gets an icon.
        return make(Items.NOTE_BLOCK);
    }

    /**
     * The item of the name's id, else of its last segment; an {@code armor/<material>} object gives the
     * material's chestplate, or the iron chestplate when there is none. An empty stack when nothing matches.
     */
    public static ItemStack knownItem(String namespace, String name) {
        if (name.startsWith("armor/")) {
            ItemStack chestplate = stack(Ids.tryBuild(namespace, name.substring("armor/".length()) + "_chestplate"));
            // armor/diamond gives diamond_chestplate; an unknown material gives the iron
            // chestplate.
            return chestplate.isEmpty() ? make(Items.IRON_CHESTPLATE) : chestplate;
        }
        ItemStack item = stack(Ids.tryBuild(namespace, name));
        // block/stone tries the id block/stone first, then stone.
        return item.isEmpty() ? stack(Ids.tryBuild(namespace, name.substring(name.lastIndexOf('/') + 1))) : item;
    }

    private static ItemStack stack(@Nullable Identifier id) {
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        // AIR counts as no item, so callers get an empty stack instead of an air icon.
        return item == null || item == Items.AIR ? ItemStack.EMPTY : make(item);
    }

    private static ItemStack make(Item item) {
        // Every stack this class makes is built here, so ensureBound runs before each one.
        ItemComponents.ensureBound();
        return new ItemStack(item);
    }
}
