package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.conflict.MobNames;

import java.text.Normalizer;
import java.util.Locale;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * Row labels and search keys. Lookups that may find nothing answer {@code null}, so callers chain them with
 * {@link #firstNonNull}; {@link #block}, {@link #item} and {@link #sound} always answer, from the name itself
 * when the language has no entry.
 */
public final class Labels {
    private Labels() {
    }

    /** The first candidate that is not {@code null}, else an empty string: a label is never null. */
    public static String firstNonNull(@Nullable String... candidates) {
        for (String candidate : candidates) {
            // So a lookup chain ends in the first label found.
            if (candidate != null) return candidate;
        }
        return "";
    }

    /** The name the loaded languages give the object ({@code texturemixer.object.<name>}), or {@code null}. */
    public static @Nullable String prettify(String name) {
        // entity/cat/black looks up texturemixer.object.entity.cat.black.
        return translated("texturemixer.object." + name.replace('/', '.'));
    }

    /**
     * The name of the entity a mob texture belongs to, with the texture's own name after it when that differs
     * (Cat (Black)), or {@code null} when no known entity matches.
     */
    public static @Nullable String entity(String namespace, String name) {
        EntityType<?> type = MobNames.entityFor(namespace, name);
        String entity = type == null ? null : translated(type.getDescriptionId());
        if (entity == null) return null;
        String stem = MobNames.normalize(name.substring(name.lastIndexOf('/') + 1));
        // cat/black gives "Cat (Black)"; cat/cat gives just "Cat".
        return stem.equals(BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath()) ? entity
                : entity + " (" + FolderGroups.word(stem) + ")";
    }

    public static String block(String namespace, String name) {
        return firstNonNull(translated("block." + namespace + "." + name.replace('/', '.')), FolderGroups.label(namespace, name));
    }

    public static String item(String namespace, String name) {
        String id = namespace + "." + name.replace('/', '.');
        // The block key is tried too, since a block's item may be named only under the block key.
        return firstNonNull(translated("item." + id), translated("block." + id), FolderGroups.label(namespace, name));
    }

    public static String sound(String namespace, String name) {
        return FolderGroups.label(namespace, name);
    }

    /** The component's text, or {@code null} when it is blank or an untranslated key. */
    public static @Nullable String name(Component component) {
        String text = component.getString();
        // An untranslated component shows its key, such as block.minecraft.stone, which this
        // pattern rejects. Text with capitals, spaces or no dot passes.
        return text.isBlank() || text.matches("[a-z0-9_]+(\\.[a-z0-9_/-]+)+") ? null : text;
    }

    /** Text reduced for searching: lower case, accents dropped, every run of other characters one space. */
    public static String searchKey(String text) {
        // NFD splits accented letters into base letters plus marks, and the marks are removed:
        // "Épée" gives "Épee" before lower-casing.
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // "Oak Log (Top)" gives "oak log top".
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static @Nullable String translated(String key) {
        // Checked first, so a missing key gives null instead of the key text.
        return I18n.exists(key) ? I18n.get(key) : null;
    }
}
