// Stand-in for Minecraft's StonecutterRecipe: a stonecutter recipe (type only).
package net.minecraft.world.item.crafting;

public class StonecutterRecipe {
}
