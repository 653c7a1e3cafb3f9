/*
 * Checks the picker's label, search-key, grouping and icon helpers against a small language table
 * installed before each test. Labels are expected to come from language entries when one exists
 * and otherwise from a title-cased form of the path, or to be null when neither gives a name.
 * Groups come from a texture's folder or from the creative tab that shows an object's item. Icons
 * map block, entity and sound paths to items.
 */
package com.mg37.texturemixer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PickerRulesTest {
    @BeforeEach
    void setUp() {
        // Replacing the whole language means only these keys resolve; paper, mossy bricks and any
        // "wisp" entity have no entry, and the assertions below rely on that.
        I18n.setLanguage(Map.of("block.minecraft.stone", "Stone", "entity.minecraft.creeper", "Creeper",
                "item.minecraft.apple", "Apple", "texturemixer.object.creeper.creeper_armor", "Charged Creeper",
                "itemGroup.buildingBlocks", "Building Blocks", "itemGroup.combat", "Combat", "texturemixer.group.other", "Other"));
    }

    @Test
    void labelsComeFromTheLanguageElseFromTheName() {
        // With both arguments null the result is the empty string, not null.
        assertEquals("", Labels.firstNonNull(null, null));
        assertEquals("Charged Creeper", Labels.prettify("creeper/creeper_armor"));
        // No language key exists for this path, so prettify gives null rather than a made-up name.
        assertNull(Labels.prettify("creeper/creeper"));
        assertEquals("Creeper", Labels.entity("minecraft", "creeper/creeper"));
        // The entity label does not use the "Charged Creeper" entry that prettify found; it shows
        // the file name title-cased in parentheses after the entity's own name.
        assertEquals("Creeper (Creeper Armor)", Labels.entity("minecraft", "creeper/creeper_armor"));
        assertNull(Labels.entity("minecraft", "wisp/wisp"));
        assertEquals("Stone", Labels.block("minecraft", "stone"));
        // A block with no language entry falls back to its id title-cased, so mossy_bricks becomes
        // "Mossy Bricks".
        assertEquals("Mossy Bricks", Labels.block("minecraft", "mossy_bricks"));
        assertEquals("Stone", Labels.item("minecraft", "stone"));
        assertEquals("Apple", Labels.name(new ItemStack(Items.APPLE).getHoverName()));
        // The name of an item with no entry in this table yields null.
        assertNull(Labels.name(new ItemStack(Items.PAPER).getHoverName()));
    }

    @Test
    void searchKeysIgnoreCaseAccentsAndSeparators() {
        // Surrounding spaces are trimmed, case is lowered and the underscore becomes a space.
        assertEquals("oak planks", Labels.searchKey("  Oak_Planks "));
        // Accents are stripped, so è and û become e and u, and the hyphen becomes a space.
        assertEquals("creme brulee", Labels.searchKey("Crème-Brûlée"));
    }

    @Test
    void groupsByFolderOrCreativeTab() {
        assertEquals("Enchanted Glint Item", FolderGroups.word("enchanted_glint_item"));
        // A name made only of separators leaves no word, so the result is null.
        assertNull(FolderGroups.word("__"));
        PickerTab.Group folder = FolderGroups.of(Category.OTHER, "minecraft", "textures/misc/enchanted_glint_item");
        // The id joins the lower-case category and the folder path with "|"; the label title-cases
        // each folder segment and joins them with " / ".
        assertEquals("other|textures/misc", folder.id());
        assertEquals("Textures / Misc", folder.label().getString());
        // A bare name with no folder gives no folder group.
        assertNull(FolderGroups.of(Category.PARTICLES, "minecraft", "flame"));

        // The first category tab showing the item, one of the tab's own row first; else one group per mod.
        assertEquals("Building Blocks", group("minecraft", Items.STONE, Category.BLOCKS));
        // An iron sword is not in Building Blocks, so it falls to the next creative tab that shows
        // it.
        assertEquals("Combat", group("minecraft", Items.IRON_SWORD, Category.BLOCKS));
        // Air is in no creative tab; for the minecraft namespace the fallback is the translated
        // "Other", while a mod's namespace is used as the label itself.
        assertEquals("Other", group("minecraft", Items.AIR, Category.ITEMS));
        assertEquals("mymod", group("mymod", Items.AIR, Category.ITEMS));
    }

    /**
     * Builds a conflict object with empty maps and lists in the given namespace and category, and
     * returns only its group's label text.
     */
    private static String group(String namespace, Item item, Category category) {
        ConflictScanner.ConflictObject object = new ConflictScanner.ConflictObject("key", category, namespace, "name", Map.of(), List.of());
        return ObjectGroups.of(object, new ItemStack(item), category).label().getString();
    }

    @Test
    void iconsAndTheirTabPlacement() {
        assertEquals(Boolean.TRUE, ListIcons.inBlockTab(new ItemStack(Items.STONE)));
        assertEquals(Boolean.FALSE, ListIcons.inBlockTab(new ItemStack(Items.APPLE)));
        // An empty stack yields null, neither true nor false.
        assertNull(ListIcons.inBlockTab(ItemStack.EMPTY));
        assertEquals("minecraft:diamond_chestplate", ListIcons.knownItem("minecraft", "armor/diamond").toString());
        // Leather armor maps to the iron chestplate, not to a leather piece.
        assertEquals("minecraft:iron_chestplate", ListIcons.knownItem("minecraft", "armor/leather").toString());
        assertEquals("minecraft:chest", ListIcons.forBlock("minecraft", "chest").toString());
        assertEquals("minecraft:creeper_spawn_egg", ListIcons.forEntity(EntityTypes.CREEPER).toString());
        // Sounds under mob/<entity> map to that entity's spawn egg, dig/<block> to the block's
        // item, and any other path to the note block.
        assertEquals("minecraft:creeper_spawn_egg", ListIcons.forSound("minecraft", "mob/creeper/say").toString());
        assertEquals("minecraft:stone", ListIcons.forSound("minecraft", "dig/stone").toString());
        assertEquals("minecraft:note_block", ListIcons.forSound("minecraft", "random/click").toString());
    }
}
