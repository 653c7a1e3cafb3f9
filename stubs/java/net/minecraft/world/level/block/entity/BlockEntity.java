// Stand-in for Minecraft's BlockEntity: the extra data of a placed block (a chest's name, ...).
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
