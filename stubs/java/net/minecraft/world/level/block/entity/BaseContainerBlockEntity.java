// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity with an inventory, which a player may have named.
// Its custom name (Nameable's getCustomName) is null here: the game reads it from the block's data, which the
// stand-in does not have; a subclass may give one.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Nameable;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Nameable {
    protected BaseContainerBlockEntity(BlockPos pos, BlockState blockState) {
        super(pos, blockState);
    }
}
