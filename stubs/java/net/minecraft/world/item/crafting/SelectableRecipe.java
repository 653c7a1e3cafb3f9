// Stand-in for Minecraft's SelectableRecipe: recipes picked from a list (empty sets only).
package net.minecraft.world.item.crafting;

public final class SelectableRecipe<T> {
    private SelectableRecipe() {
    }

    public static final class SingleInputSet<T> {
        private SingleInputSet() {
        }

        public static <T> SingleInputSet<T> empty() {
            return new SingleInputSet<>();
        }
    }
}
