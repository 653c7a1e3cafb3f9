// Stand-in for Minecraft's EnvironmentAttributeMap: a dimension's environment attributes (none here).
package net.minecraft.world.attribute;

public final class EnvironmentAttributeMap {
    public static final EnvironmentAttributeMap EMPTY = new EnvironmentAttributeMap();

    private EnvironmentAttributeMap() {
    }
}
