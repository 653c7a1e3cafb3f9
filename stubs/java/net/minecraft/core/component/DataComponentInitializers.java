// Stand-in for Minecraft's DataComponentInitializers: binds every registered item's components when applied.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class DataComponentInitializers {
    public List<PendingComponents> build(HolderLookup.Provider registries) {
        List<PendingComponents> pending = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // Each item is bound to the empty map, not its default components as in the game.
            pending.add(() -> item.builtInRegistryHolder().bindComponents(DataComponentMap.EMPTY));
        }
        return pending;
    }

    public interface PendingComponents {
        void apply();
    }
}
