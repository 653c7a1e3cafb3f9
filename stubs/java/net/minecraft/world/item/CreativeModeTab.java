// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab, its place and the items it shows.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class CreativeModeTab {
    private final Row row;
    private final Type type;
    private final Component displayName;
    private final @Nullable Set<String> items;

    /** @param items vanilla item names shown, or null for every item (the search tab) */
    CreativeModeTab(Row row, Type type, String titleKey, @Nullable Set<String> items) {
        this.row = row;
        this.type = type;
        this.displayName = Component.translatable(titleKey);
        this.items = items;
    }

    public Row row() {
        return row;
    }

    public Type getType() {
        return type;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public boolean contains(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return !stack.isEmpty() && (items == null || id.getNamespace().equals("minecraft") && items.contains(id.getPath()));
    }

    public enum Row {
        TOP, BOTTOM
    }

    public enum Type {
        CATEGORY, SEARCH
    }
}
