package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.conflict.Category;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Names and list headers from object paths, for the tabs whose objects are files rather than game objects.
 */
public final class FolderGroups {
    private FolderGroups() {
    }

    /** A row label: the words of the name's last segment. */
    public static String label(String namespace, String name) {
        String last = name.substring(name.lastIndexOf('/') + 1);
        // A segment made only of separators falls back to the raw name.
        return Labels.firstNonNull(word(last), name);
    }

    /** The header of the object's folder ({@code Textures / Misc}), or {@code null} for a name without one. */
    public static PickerTab.@Nullable Group of(Category category, String namespace, String name) {
        int slash = name.lastIndexOf('/');
        // No folder, or only a leading slash: the row gets no header.
        if (slash <= 0) return null;
        String folder = name.substring(0, slash);
        List<String> words = new ArrayList<>();
        for (String segment : folder.split("/")) words.add(Labels.firstNonNull(word(segment), segment));
        // The id is prefixed with the category, e.g. "gui|textures/misc", so the same folder in
        // two tabs makes two groups.
        return new PickerTab.Group(category.id() + "|" + folder, Component.literal(String.join(" / ", words)), 0);
    }

    /** {@code enchanted_glint_item} as {@code Enchanted Glint Item}; {@code null} for a blank text. */
    public static @Nullable String word(String text) {
        StringBuilder out = new StringBuilder();
        // Runs of '_', '-' or space split words. Only the first letter is raised; the rest keep
        // their case.
        for (String part : text.split("[_\\- ]+")) {
            if (part.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.isEmpty() ? null : out.toString();
    }
}
