// Stand-in for Minecraft's RecipePropertySet: items usable in a recipe slot (none here).
package net.minecraft.world.item.crafting;

public final class RecipePropertySet {
    public static final RecipePropertySet EMPTY = new RecipePropertySet();

    private RecipePropertySet() {
    }
}
