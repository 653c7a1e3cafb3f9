// Stand-in for Minecraft's FeatureFlagSet: a set of enabled features (type only).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
