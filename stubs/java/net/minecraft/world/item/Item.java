// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Item {
    private final Holder.Reference<Item> builtInRegistryHolder = new Holder.Reference<>(null, this);

    /** The item's holder; its components are bound once DataComponentInitializers apply. */
    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    /** {@code item.<namespace>.<path>}, or {@code block.…} for a block's item. */
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        String kind = BuiltInRegistries.BLOCK.containsKey(id) ? "block" : "item";
        return kind + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
