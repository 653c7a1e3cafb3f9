// Stand-in for Minecraft's EntityTypeTest: picks entities of one type (type only).
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
}
