// Stand-in for Minecraft's DataComponentMap: an item's components (none are read here).
package net.minecraft.core.component;

public interface DataComponentMap {
    DataComponentMap EMPTY = new DataComponentMap() {
    };
}
