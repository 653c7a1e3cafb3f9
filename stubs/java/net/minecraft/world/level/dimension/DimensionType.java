// Stand-in for Minecraft's DimensionType: a dimension's settings (its environment attributes here).
package net.minecraft.world.level.dimension;

import net.minecraft.world.attribute.EnvironmentAttributeMap;

public record DimensionType(EnvironmentAttributeMap attributes) {
}
