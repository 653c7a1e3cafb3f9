// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs in their order, filled with the small vanilla set.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.world.item.CreativeModeTab.Row;
import net.minecraft.world.item.CreativeModeTab.Type;

public final class CreativeModeTabs {
    /**
     * The game also has hotbar, tools and utilities, operator and survival inventory tabs, which
     * are left out here, and it fills its category tabs from item generators rather than fixed
     * name sets.
     */
    private static final List<CreativeModeTab> TABS = List.of(
            new CreativeModeTab(Row.TOP, Type.CATEGORY, "itemGroup.buildingBlocks", Set.of("stone", "oak_planks")),
            new CreativeModeTab(Row.TOP, Type.CATEGORY, "itemGroup.coloredBlocks",
                    Set.of("glass", "white_bed", "red_bed", "white_banner", "shulker_box")),
            new CreativeModeTab(Row.TOP, Type.CATEGORY, "itemGroup.natural", Set.of("stone", "dirt", "moss_block")),
            new CreativeModeTab(Row.TOP, Type.CATEGORY, "itemGroup.functional", Set.of("chest", "ender_chest",
                    "shulker_box", "white_bed", "red_bed", "oak_sign", "oak_hanging_sign", "white_banner",
                    "enchanting_table", "lectern", "painting")),
            new CreativeModeTab(Row.TOP, Type.CATEGORY, "itemGroup.redstone", Set.of("note_block", "trapped_chest", "lectern")),
            new CreativeModeTab(Row.TOP, Type.SEARCH, "itemGroup.search", null),
            new CreativeModeTab(Row.BOTTOM, Type.CATEGORY, "itemGroup.combat",
                    Set.of("iron_sword", "diamond_sword", "iron_chestplate", "diamond_chestplate")),
            new CreativeModeTab(Row.BOTTOM, Type.CATEGORY, "itemGroup.foodAndDrink", Set.of("apple")),
            new CreativeModeTab(Row.BOTTOM, Type.CATEGORY, "itemGroup.ingredients", Set.of("paper", "firework_star")),
            new CreativeModeTab(Row.BOTTOM, Type.CATEGORY, "itemGroup.spawnEggs",
                    Set.of("creeper_spawn_egg", "zombie_spawn_egg")));

    private CreativeModeTabs() {
    }

    public static List<CreativeModeTab> allTabs() {
        return TABS;
    }
}
