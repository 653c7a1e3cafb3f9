package com.mg37.texturemixer.conflict;

import com.mg37.texturemixer.util.Ids;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * Maps entity texture paths to the entity types they belong to.
 */
public final class MobNames {
    /** ETF variant suffixes glued onto the base texture name. */
    private static final String[] ETF_SUFFIXES = {"_enchant", "_blink2", "_blink", "_e"};

    /** Words never tried alone as an entity name. */
    private static final Set<String> NOT_ALONE = Set.of("item", "marker", "interaction", "arrow");

    /** Path spelled differently from the registry name. */
    private static final Map<String, String> ALIASES = Map.ofEntries(
            Map.entry("magmacube", "magma_cube"),
            Map.entry("polarbear", "polar_bear"),
            Map.entry("dragon", "ender_dragon"),
            Map.entry("enderdragon", "ender_dragon"),
            Map.entry("snowman", "snow_golem"),
            // path vs registry names
            Map.entry("big_sea_turtle", "turtle"),
            Map.entry("boat", "oak_boat"),
            Map.entry("chest_boat", "oak_chest_boat"),
            Map.entry("raft", "bamboo_raft"),
            Map.entry("chest_raft", "bamboo_chest_raft"),
            Map.entry("puffer_fish", "pufferfish"),
            Map.entry("evocation_fangs", "evoker_fangs"),
            Map.entry("evocation_illager", "evoker"),
            Map.entry("vindication_illager", "vindicator"),
            Map.entry("illusion_illager", "illusioner"),
            Map.entry("zombie_pigman", "zombified_piglin"),
            Map.entry("ender_crystal", "end_crystal"),
            Map.entry("lead_knot", "leash_knot"),
            Map.entry("fishing_hook", "fishing_bobber"));

    private MobNames() {
    }

    /**
     * Drops the suffixes bolted onto texture names: ETF markers
     * (_enchant, _blink...), then trailing numbers like the 2 in creeper2
     * and the separators before them.
     */
    public static String normalize(String body) {
        String base = body;
        for (String suffix : ETF_SUFFIXES) {
            // At most one suffix is removed, and never the whole name, e.g. "creeper_blink2" gives
            // "creeper".
            if (base.endsWith(suffix) && base.length() > suffix.length()) {
                base = base.substring(0, base.length() - suffix.length());
                break;
            }
        }
        int end = base.length();
        // end > 1 always keeps at least the first character, so "12" gives "1". For example,
        // "zombie_2" drops the 2 and then the underscore, giving "zombie".
        while (end > 1 && Character.isDigit(base.charAt(end - 1))) {
            end--;
        }
        while (end > 1 && (base.charAt(end - 1) == '_' || base.charAt(end - 1) == '.')) {
            end--;
        }
        return base.substring(0, end);
    }

    /** Entity type for a relative texture path, trying the plausible registry spellings. */
    public static @Nullable EntityType<?> entityFor(String namespace, String relative) {
        String[] segments = relative.split("/");
        String folder = segments.length > 1 ? segments[0] : null;
        // Only the file name is normalized. Only the first folder is kept as a hint, and only when
        // the path has one.
        String body = normalize(segments[segments.length - 1]);
        String[] words = body.split("_");

        // Candidates are tried in order and the first registry hit wins, so the full name is
        // checked before any shortened form.
        List<String> candidates = new ArrayList<>();
        candidates.add(body);
        if (words.length == 2) {
            candidates.add(words[1] + "_" + words[0]); // red_cape -> cape_red
        }
        for (int i = words.length - 1; i >= 1; i--) { // strip trailing words
            candidates.add(String.join("_", List.of(words).subList(0, i)));
        }
        for (int i = 1; i < words.length; i++) {      // strip leading words
            candidates.add(String.join("_", List.of(words).subList(i, words.length)));
        }
        if (folder != null) {
            candidates.add(words[0] + "_" + folder); // squid/squid -> squid_squid
            candidates.add(folder);
        }
        for (String word : words) {
            // NOT_ALONE only filters this single-word pass. The stripping passes can still produce
            // those words.
            if (!NOT_ALONE.contains(word)) {
                candidates.add(word); // each word alone, e.g. creeper in creeper_armor
            }
        }

        for (String candidate : candidates) {
            // Aliases apply to every candidate. A spelling that isn't a valid identifier is
            // skipped rather than failing the lookup.
            Identifier id = Ids.tryBuild(namespace, ALIASES.getOrDefault(candidate, candidate));
            if (id == null) {
                continue;
            }
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            if (type != null) {
                return type;
            }
        }
        return null;
    }
}
