// Stand-in for Minecraft's AABB: an axis-aligned box (type only).
package net.minecraft.world.phys;

public class AABB {
}
