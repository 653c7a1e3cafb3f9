// Stand-in for Minecraft's EntityBlock: a block with a block entity.
package net.minecraft.world.level.block;

/**
 * Empty here; the game's EntityBlock requires newBlockEntity.
 */
public interface EntityBlock {
}
