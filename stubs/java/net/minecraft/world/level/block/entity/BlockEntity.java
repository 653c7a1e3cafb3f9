// Stand-in for Minecraft's BlockEntity: the extra data of a placed block (a chest's name, ...), at its position.
// The game's constructor also takes the BlockEntityType.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos worldPosition;

    protected BlockEntity(BlockPos worldPosition, BlockState blockState) {
        // The block state is dropped; the game keeps it for getBlockState.
        this.worldPosition = worldPosition;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }
}
