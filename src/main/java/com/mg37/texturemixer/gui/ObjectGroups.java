package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

/**
 * List headers of the blocks and items tabs: the creative tab that shows the object's item.
 */
public final class ObjectGroups {
    private ObjectGroups() {
    }

    /**
     * The first creative category tab showing the stack, preferring one of the tab's own row (the top row for
     * blocks); else one header per mod for objects no creative tab shows ("Other" for vanilla).
     */
    public static PickerTab.Group of(ConflictScanner.ConflictObject object, ItemStack stack, Category category) {
        // Blocks prefer tabs of the top row, everything else tabs of the bottom row.
        CreativeModeTab.Row row = category == Category.BLOCKS ? CreativeModeTab.Row.TOP : CreativeModeTab.Row.BOTTOM;
        List<CreativeModeTab> tabs = CreativeModeTabs.allTabs();
        // The first pass accepts only the preferred row, the second pass any row.
        for (boolean ownRow : new boolean[] {true, false}) {
            for (int i = 0; i < tabs.size(); i++) {
                CreativeModeTab tab = tabs.get(i);
                if (tab.getType() == CreativeModeTab.Type.CATEGORY && (!ownRow || tab.row() == row) && tab.contains(stack)) {
                    // The group key holds the tab's position, so all objects of one tab share a
                    // group.
                    return new PickerTab.Group("creative|" + i, tab.getDisplayName(), i);
                }
            }
        }
        String namespace = object.namespace();
        // Mod groups get the tab count as their number, which is past every tab index.
        return new PickerTab.Group("mod|" + namespace, namespace.equals("minecraft")
                ? Component.translatable("texturemixer.group.other") : Component.literal(namespace), tabs.size());
    }
}
