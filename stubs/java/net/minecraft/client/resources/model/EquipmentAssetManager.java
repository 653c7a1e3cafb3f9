// Stand-in for Minecraft's EquipmentAssetManager: the equipment assets; none here.
package net.minecraft.client.resources.model;

public class EquipmentAssetManager {
}
