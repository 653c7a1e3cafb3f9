// Stand-in for Minecraft's ChestBlockEntity: a placed chest (in the game through RandomizableContainerBlockEntity).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState blockState) {
        super(pos, blockState);
    }
}
