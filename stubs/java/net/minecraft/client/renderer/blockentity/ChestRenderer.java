// Stand-in for Minecraft's ChestRenderer: draws placed chests (nothing here; the named-chest mixin targets its submit).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public class ChestRenderer<T extends BlockEntity> {
}
