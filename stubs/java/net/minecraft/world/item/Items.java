// Stand-in for Minecraft's Items: a small vanilla set; every block of the set but air has its item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item STONE = register("stone", new Item());
    public static final Item PAPER = register("paper", new Item());
    public static final Item PAINTING = register("painting", new Item());
    public static final Item FIREWORK_STAR = register("firework_star", new Item());
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item());
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item());
    public static final Item IRON_SWORD = register("iron_sword", new Item());
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item());
    public static final Item APPLE = register("apple", new Item());
    public static final Item NOTE_BLOCK = register("note_block", new Item());
    public static final Item CREEPER_SPAWN_EGG = register("creeper_spawn_egg", new Item());
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new Item());

    static {
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getPath().equals("air") && !BuiltInRegistries.ITEM.containsKey(id)) {
                // Block items here are plain Items, not the game's BlockItem, so nothing ties one
                // to its block except the shared id.
                register(id.getPath(), new Item());
            }
        }
    }

    private Items() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
