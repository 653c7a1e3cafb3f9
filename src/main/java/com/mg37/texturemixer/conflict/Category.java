package com.mg37.texturemixer.conflict;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The kinds of objects the scan files pack files under, one picker tab each.
 */
public enum Category {
    BLOCKS, ITEMS, MOBS, SOUNDS, GUI, PARTICLES, OTHER;

    /** Lower-case name, the prefix of this category's object keys. */
    public String id() {
        // BLOCKS gives "blocks" and the key texturemixer.tab.blocks, so renaming a constant
        // changes both its keys and its saved picks.
        return name().toLowerCase(Locale.ROOT);
    }

    public Component title() {
        return Component.translatable("texturemixer.tab." + id());
    }
}
