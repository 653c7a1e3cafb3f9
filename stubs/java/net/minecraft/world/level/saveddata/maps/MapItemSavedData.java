// Stand-in for Minecraft's MapItemSavedData: a map's pixels (type only).
package net.minecraft.world.level.saveddata.maps;

public class MapItemSavedData {
}
