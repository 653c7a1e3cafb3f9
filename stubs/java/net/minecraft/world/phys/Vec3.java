// Stand-in for Minecraft's Vec3: a position in the world (type only).
package net.minecraft.world.phys;

public class Vec3 {
}
