// Stand-in for Minecraft's LightLayer: sky or block light (type only).
package net.minecraft.world.level;

public enum LightLayer {
}
