// Stand-in for Minecraft's Blocks: a small vanilla set, block-entity blocks as EntityBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block MOSS_BLOCK = register("moss_block", new Block());
    public static final Block GLASS = register("glass", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    /**
     * Block-entity blocks here are bare EntityBlockImpl with no behaviour, unlike Minecraft, where
     * a chest is a ChestBlock and a bed a BedBlock, each creating its own block entity.
     */
    public static final Block CHEST = register("chest", new EntityBlockImpl());
    public static final Block TRAPPED_CHEST = register("trapped_chest", new EntityBlockImpl());
    public static final Block ENDER_CHEST = register("ender_chest", new EntityBlockImpl());
    public static final Block SHULKER_BOX = register("shulker_box", new EntityBlockImpl());
    public static final Block RED_BED = register("red_bed", new EntityBlockImpl());
    public static final Block WHITE_BED = register("white_bed", new EntityBlockImpl());
    public static final Block OAK_SIGN = register("oak_sign", new EntityBlockImpl());
    public static final Block OAK_HANGING_SIGN = register("oak_hanging_sign", new EntityBlockImpl());
    public static final Block WHITE_BANNER = register("white_banner", new EntityBlockImpl());
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new EntityBlockImpl());
    public static final Block LECTERN = register("lectern", new EntityBlockImpl());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }

    private static final class EntityBlockImpl extends Block implements EntityBlock {
    }
}
