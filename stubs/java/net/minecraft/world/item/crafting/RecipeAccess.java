// Stand-in for Minecraft's RecipeAccess: the recipes a level knows.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public interface RecipeAccess {
    RecipePropertySet propertySet(ResourceKey<RecipePropertySet> propertySetKey);

    SelectableRecipe.SingleInputSet<StonecutterRecipe> stonecutterRecipes();
}
