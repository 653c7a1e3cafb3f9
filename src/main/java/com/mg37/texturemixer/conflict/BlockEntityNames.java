package com.mg37.texturemixer.conflict;

import com.mg37.texturemixer.util.Ids;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;

import org.jetbrains.annotations.Nullable;

/**
 * Matches a block-entity texture (chests, shulker boxes, banners…) to the
 * block it decorates. Every prefix of the file name is tried, longest
 * first, with and without the singular folder names as suffix; a
 * two-token prefix is also tried with its tokens swapped.
 */
public final class BlockEntityNames {
    /** On-disk name to the registry block it decorates. */
    private static final Map<String, String> ALIASES = Map.ofEntries(
            Map.entry("sign", "oak_sign"),
            Map.entry("wall_sign", "oak_sign"),
            Map.entry("hanging_sign", "oak_hanging_sign"),
            Map.entry("wall_hanging_sign", "oak_hanging_sign"),
            Map.entry("bed", "red_bed"),
            Map.entry("banner", "white_banner"),
            Map.entry("wall_banner", "white_banner"),
            Map.entry("banner_base", "white_banner"),
            Map.entry("book", "enchanting_table"),
            Map.entry("enchanting_book", "enchanting_table"),
            Map.entry("lectern_book", "lectern"),
            Map.entry("chest_large", "chest"),
            Map.entry("large_chest", "chest"),
            Map.entry("trapped_chest_large", "trapped_chest"),
            Map.entry("shulker_box", "shulker_box"));

    private BlockEntityNames() {}

    /**
     * Block name this block-entity texture decorates, or null when no
     * candidate names a registered block entity block in this namespace.
     */
    public static @Nullable String blockFor(String namespace, String relative) {
        String[] parts = relative.split("/");
        List<String> folders = new ArrayList<>();
        // Folders are collected innermost first and made singular. For chests/trapped/x the list
        // is trapped, chest, and the suffix is trapped_chest.
        for (int i = parts.length - 2; i >= 0; i--) {
            folders.add(singular(parts[i]));
        }
        String suffix = String.join("_", folders);
        String file = MobNames.normalize(parts[parts.length - 1]);
        String[] tokens = file.split("_");
        // Insertion order is the try order, and repeats are dropped. Each prefix is tried with the
        // suffix, then bare, longest prefix first. After that come the suffix alone and then each
        // folder.
        Set<String> candidates = new LinkedHashSet<>();
        for (int end = tokens.length; end >= 1; end--) {
            String prefix = String.join("_", List.of(tokens).subList(0, end));
            List<String> names = new ArrayList<>();
            names.add(prefix);
            // Only a two-token prefix gets the swapped form, so chest_large also tries
            // large_chest.
            if (end == 2) {
                names.add(tokens[1] + "_" + tokens[0]);
            }
            for (String name : names) {
                if (!suffix.isEmpty()) {
                    candidates.add(name + "_" + suffix);
                }
                candidates.add(name);
            }
        }
        if (!suffix.isEmpty()) {
            candidates.add(suffix);
            candidates.addAll(folders);
        }
        for (String candidate : candidates) {
            // The alias, not the candidate, is looked up and returned, so bed resolves to red_bed.
            String name = ALIASES.getOrDefault(candidate, candidate);
            Identifier id = Ids.tryBuild(namespace, name);
            Block block = id == null ? null
                    : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
            // A registered block that has no block entity does not end the search, and later
            // candidates are still tried.
            if (block instanceof EntityBlock) {
                return name;
            }
        }
        return null;
    }

    /**
     * Drops one trailing s from names longer than three letters that do not end in ss. So chests
     * gives chest, while glass and bus stay as they are.
     */
    private static String singular(String folder) {
        return folder.endsWith("s") && folder.length() > 3
               && !folder.endsWith("ss") ? folder.substring(0, folder.length() - 1) : folder;
    }
}
