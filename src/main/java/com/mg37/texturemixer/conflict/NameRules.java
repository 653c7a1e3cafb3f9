/*
 * Turns configured custom-name rules, and per-mob entity looks, into generated resource files
 * inside the shared `files` map, which maps pack paths to bytes. For each unlocked scanned object
 * it can write several outputs: numbered texture copies with random-entity `textures`/`names`
 * rules, numbered `.jem` copies with `models` rules, an item definition whose model is wrapped in
 * a custom-name select, and per-pack chest texture copies. New rules get indices from 1 and are
 * put ahead of any existing properties text, whose indices are shifted up by the number of new
 * rules. That existing text comes from the `files` map first, and otherwise from the loaded
 * resource stack with the generated pack's own entries skipped.
 */
package com.mg37.texturemixer.conflict;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mg37.texturemixer.NamedChests;
import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.compat.Json;
import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.compat.Resources;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.variant.VariantPaths;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Writes name-based rules (ETF/OptiFine properties and item definitions) so that objects with a
 * specific custom name render using a chosen pack look.
 */
public final class NameRules {
    /**
     * Variant numbers for name rules start here: the first texture or model copy of a base gets
     * 800, the next 801.
     */
    private static final int FIRST_NUMBER = 800;
    /**
     * Entity looks use their own range starting at 900, so their model copies are numbered apart
     * from name-rule copies.
     */
    private static final int ENTITY_FIRST_NUMBER = 900;
    private static final String VANILLA = "vanilla";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Matches a key and its numeric index at the start of a line, keeping any indent in group 1;
     * for example "textures.3=" gives "textures" and "3", and the lookahead also accepts
     * "nbt.2.UUID=".
     */
    private static final Pattern RULE_INDEX =
            Pattern.compile("(?m)^(\\s*[A-Za-z_]+)\\.(\\d+)(?=[.=:\\s])");
    /**
     * Group 1 is the folder prefix up to and including its last slash, and group 2 is the file
     * stem; the stem may hold only lowercase letters and underscores, so already numbered models
     * such as "cow2.jem" never match.
     */
    private static final Pattern MAIN_MODEL = Pattern.compile("((?:emf|optifine)/cem/(?:.*/)?)([a-z_]*[a-z_])\\.jem");

    private NameRules() {
    }

    /**
     * Groups rules by object in first-seen order, so each object's outputs are built from all of
     * its rules at once and numbered together.
     */
    public static void write(
            ConflictScanner.ConflictScanResult scan,
            List<TextureMixerConfig.NameRule> rules,
            Map<String, PackResources> packs,
            ResourceManager resources,
            Map<String, byte[]> files
    ) {
        Map<String, List<TextureMixerConfig.NameRule>> byObject = new LinkedHashMap<>();
        for (TextureMixerConfig.NameRule rule : rules) {
            byObject.computeIfAbsent(rule.object, key -> new ArrayList<>()).add(rule);
        }
        for (Map.Entry<String, List<TextureMixerConfig.NameRule>> entry : byObject.entrySet()) {
            ConflictScanner.ConflictObject object = scan.get(entry.getKey());
            // Objects missing from the scan, or locked, get no generated rules.
            if (object == null || object.isLocked(scan)) {
                continue;
            }
            List<TextureMixerConfig.NameRule> objectRules = entry.getValue().stream()
                    .filter(rule -> packs.containsKey(rule.pack)).toList();
            if (objectRules.isEmpty()) {
                continue;
            }
            try {
                for (Identifier base : baseTextures(object, scan)) {
                    writeTextureRules(base, objectRules, packs, resources, files);
                }
                writeModelRules(object, objectRules, packs, resources, files);
                writeItemRules(object, objectRules, packs, resources, files);
                writeChestTextures(object, objectRules, packs, files);
            } catch (IOException | RuntimeException e) {
                TextureMixer.LOGGER.warn("Could not write the name rules of {}", entry.getKey(), e);
            }
        }
    }

    /**
     * Copies each rule's look texture to a numbered variant and prepends matching
     * `textures.N`/`names.N` lines to the base texture's properties file.
     */
    private static void writeTextureRules(
            Identifier base,
            List<TextureMixerConfig.NameRule> rules,
            Map<String, PackResources> packs,
            ResourceManager resources,
            Map<String, byte[]> files
    ) throws IOException {
        String relative = VariantPaths.relativePath(base);
        if (relative == null) {
            return;
        }
        StringBuilder ours = new StringBuilder();
        int count = 0;
        for (TextureMixerConfig.NameRule rule : rules) {
            byte[] texture = lookTexture(packs.get(rule.pack), base, relative, rule.look);
            if (texture == null) {
                continue;
            }
            // `count` rises only for rules whose texture was found, so numbers stay contiguous;
            // with rules A (found), B (missing) and C (found), A gets 800 and C gets 801.
            int number = FIRST_NUMBER + count;
            String variant = variantPath(base, relative, number);
            files.put(variant, texture);
            // The emissive twin is looked up with the same look, and is written beside the variant
            // only when the pack has one.
            Identifier emissiveSource = lookFile(packs.get(rule.pack), base, relative, rule.look, "_e");
            byte[] emissive = emissiveSource == null ? null : read(packs.get(rule.pack), emissiveSource);
            if (emissive != null) {
                files.put(variant.replace(".png", "_e.png"), emissive);
            }
            count++;
            // The index is the count after incrementing, so rule index 1 points at texture 800 and
            // index 2 at texture 801.
            ours.append("textures.").append(count).append('=').append(number).append('\n');
            ours.append("names.").append(count).append('=').append(namePattern(rule.name)).append('\n');
        }
        if (count == 0) {
            return;
        }
        String target = null;
        String existing = null;
        // A properties file already produced in `files` under any of the three roots is extended,
        // so earlier generated rules for this texture are kept.
        for (String root : new String[]{"etf/random/entity/", "optifine/random/entity/", "optifine/mob/"}) {
            String path = "assets/" + base.getNamespace() + "/" + root + relative + ".properties";
            if (files.containsKey(path)) {
                target = path;
                existing = new String(files.get(path), StandardCharsets.UTF_8);
                break;
            }
        }
        // Otherwise the output goes under optifine/random/entity and is seeded with the winning
        // non-generated pack's current rules.
        if (target == null) {
            target = "assets/" + base.getNamespace() + "/optifine/random/entity/" + relative + ".properties";
            existing = currentRules(resources, base.getNamespace(), relative);
        }
        // Existing indices are shifted by `count`, so with two new rules an existing
        // "textures.1=2" becomes "textures.3=2" and follows the new entries.
        String text = "# Generated by Texture Mixer: name rules\n" + ours + (existing == null ? "" : shiftRules(existing, count));
        files.put(target, text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte @Nullable [] lookTexture(@Nullable PackResources pack, Identifier base, String relative, int look) {
        Identifier file = lookFile(pack, base, relative, look, "");
        return file == null ? null : read(pack, file);
    }

    /**
     * Returns the pack file to use for a look, trying a numbered variant under four roots in order
     * when `look` is above 1, and otherwise, or if none exists, the pack's own base texture;
     * `suffix` is inserted before ".png", for example "_e".
     */
    private static @Nullable Identifier lookFile(@Nullable PackResources pack, Identifier base, String relative, int look, String suffix) {
        if (pack == null) {
            return null;
        }
        if (look > 1) {
            String variant = VariantPaths.withVariantSuffix(base.toString(), look);
            // Strips the namespace and the "textures/entity/" prefix so the variant path can be
            // re-rooted under each candidate folder.
            String variantRelative = variant.substring(variant.indexOf(':') + 1 + "textures/entity/".length())
                    .replace(".png", suffix + ".png");
            for (String root : new String[]{"etf/random/entity/", "optifine/random/entity/", "optifine/mob/", "textures/entity/"}) {
                Identifier candidate = Ids.tryBuild(base.getNamespace(), root + variantRelative);
                if (candidate != null && read(pack, candidate) != null) {
                    return candidate;
                }
            }
        }
        Identifier own = Ids.tryBuild(base.getNamespace(), "textures/entity/" + relative + suffix + ".png");
        return own != null && read(pack, own) != null ? own : null;
    }

    /**
     * Picks the properties resource from the pack that sits latest in `listPacks` order across the
     * three roots, skipping the generated pack.
     */
    private static @Nullable String currentRules(ResourceManager resources, String namespace, String relative) {
        Map<String, Integer> order = new LinkedHashMap<>();
        // Each pack's position in the listing becomes its rank; a source missing from the listing
        // ranks -1 and can never win, since a candidate must beat `bestIndex`, which starts at -1.
        resources.listPacks().forEach(pack -> order.put(Packs.id(pack), order.size()));
        Resource best = null;
        int bestIndex = -1;
        for (String root : new String[]{"etf/random/entity/", "optifine/random/entity/", "optifine/mob/"}) {
            Identifier id = Ids.tryBuild(namespace, root + relative + ".properties");
            if (id == null) {
                continue;
            }
            for (Resource resource : Resources.stack(resources, id)) {
                int index = order.getOrDefault(Packs.sourceId(resource), -1);
                // The comparison is strict, so on equal rank the root checked first is kept.
                if (!GeneratedPack.isOurs(Packs.sourceId(resource)) && index > bestIndex) {
                    best = resource;
                    bestIndex = index;
                }
            }
        }
        if (best == null) {
            return null;
        }
        try (InputStream stream = best.open()) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An unreadable file is treated as if no rules existed.
            return null;
        }
    }

    private static void writeModelRules(
            ConflictScanner.ConflictObject object,
            List<TextureMixerConfig.NameRule> rules,
            Map<String, PackResources> packs,
            ResourceManager resources,
            Map<String, byte[]> files
    ) {
        List<ModelRule> modelRules = new ArrayList<>();
        for (TextureMixerConfig.NameRule rule : rules) {
            // Each name rule becomes a model rule whose condition line carries the rule's index
            // and the case-insensitive name pattern.
            modelRules.add(new ModelRule(rule.pack, rule.look, count -> "names." + count + "=" + namePattern(rule.name)));
        }
        writeModelRules(object, modelRules, FIRST_NUMBER, "name rules", packs, resources, files);
    }

    /**
     * `condition` receives the rule index and returns the full condition line written under the
     * matching `models` line.
     */
    private record ModelRule(String pack, int look, IntFunction<String> condition) {
    }

    /**
     * Copies each rule's look of every main model into a numbered `.jem` next to it and prepends
     * `models.N` plus condition lines to that model's properties file.
     */
    private static void writeModelRules(
            ConflictScanner.ConflictObject object,
            List<ModelRule> rules,
            int firstNumber,
            String title,
            Map<String, PackResources> packs,
            ResourceManager resources,
            Map<String, byte[]> files
    ) {
        Map<String, StringBuilder> ours = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ModelRule rule : rules) {
            PackResources pack = packs.get(rule.pack());
            if (pack == null) {
                continue;
            }
            for (Identifier file : object.files(rule.pack())) {
                Matcher matcher = MAIN_MODEL.matcher(file.getPath());
                // Baby models are skipped, so only the main model of each object gets numbered
                // copies.
                if (!matcher.matches() || matcher.group(2).endsWith("_baby")) {
                    continue;
                }
                Identifier chosen = rule.look() > 1
                        ? Ids.tryBuild(file.getNamespace(), matcher.group(1) + matcher.group(2) + rule.look() + ".jem")
                        : null;
                // The numbered look file is used only if the object lists it for this pack;
                // otherwise the base model is copied as the look.
                Identifier source = chosen != null && object.files(rule.pack()).contains(chosen)
                        ? chosen : file;
                byte[] model = read(pack, source);
                if (model == null) {
                    continue;
                }
                // The namespace and the folder-plus-stem are joined with '|' so they can be split
                // apart again when the properties paths are built.
                String key = file.getNamespace() + "|" + matcher.group(1) + matcher.group(2);
                int count = counts.merge(key, 1, Integer::sum);
                // Counts are kept per model, so for each model the first rule yields index 1 and
                // number `firstNumber`; for example, "cow.jem" becomes "cow800.jem" with
                // "models.1=800".
                int number = firstNumber + count - 1;
                Map<String, byte[]> parts = DependencyResolver.modelsWithParts(pack, List.of(source));
                parts.remove(DependencyResolver.packPath(source)); // the model goes only to its numbered copy
                // Dependencies are added with putIfAbsent, so files already present in the map are
                // not replaced.
                parts.forEach(files::putIfAbsent);
                files.put("assets/" + file.getNamespace() + "/" + matcher.group(1) + matcher.group(2) + number + ".jem", model);
                ours.computeIfAbsent(key, k -> new StringBuilder())
                        .append("models.").append(count).append('=').append(number).append('\n')
                        .append(rule.condition().apply(count)).append('\n');
            }
        }
        for (Map.Entry<String, StringBuilder> entry : ours.entrySet()) {
            String namespace = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            String stem = entry.getKey().substring(entry.getKey().indexOf('|') + 1);
            String path = "assets/" + namespace + "/" + stem + ".properties";
            // Existing rules come from a generated file in the map if present, otherwise from the
            // last readable non-generated resource.
            String existing = files.containsKey(path)
                    ? new String(files.get(path), StandardCharsets.UTF_8)
                    : readNormal(resources, Ids.tryBuild(namespace, stem + ".properties"));
            String text = "# Generated by Texture Mixer: " + title + "\n"
                    + entry.getValue()
                    + (existing == null ? "" : shiftRules(existing, counts.get(entry.getKey())));
            files.put(path, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * One mob, identified by its UUID, that should render a pack's look of an object.
     */
    public record EntityModelRule(String object, UUID entity, String pack, int look) {
    }

    /**
     * Entity looks: bind a looked model to one specific mob through the
     * `nbt.N.UUID` condition. The UUID is written in its four-int array form.
     */
    public static void writeEntityModels(
            ConflictScanner.ConflictScanResult scan,
            List<EntityModelRule> rules,
            Map<String, PackResources> packs,
            ResourceManager resources,
            Map<String, byte[]> files
    ) {
        Map<String, List<ModelRule>> byObject = new LinkedHashMap<>();
        for (EntityModelRule rule : rules) {
            int[] id = UUIDUtil.uuidToIntArray(rule.entity());
            // The UUID's four ints are written as a raw int-array literal, for example
            // "raw:[I;1,2,3,4]".
            String uuid = "raw:[I;" + id[0] + "," + id[1] + "," + id[2] + "," + id[3] + "]";
            byObject.computeIfAbsent(rule.object(), key -> new ArrayList<>())
                    .add(new ModelRule(rule.pack(), rule.look(), count -> "nbt." + count + ".UUID=" + uuid));
        }
        byObject.forEach((key, objectRules) -> {
            ConflictScanner.ConflictObject object = scan.get(key);
            if (object == null || object.isLocked(scan)) {
                return;
            }
            try {
                // Only runtime failures can arise here; one object's failure is logged and the
                // rest continue.
                writeModelRules(object, objectRules, ENTITY_FIRST_NUMBER, "entity looks", packs, resources, files);
            } catch (RuntimeException e) {
                TextureMixer.LOGGER.warn("Could not write the entity models of {}", key, e);
            }
        });
    }

    /**
     * Copies each pack's chest textures to a per-pack name so named chests can
     * use that pack's look.
     */
    private static void writeChestTextures(
            ConflictScanner.ConflictObject object,
            List<TextureMixerConfig.NameRule> rules,
            Map<String, PackResources> packs,
            Map<String, byte[]> files
    ) {
        // Chest copies apply only to block objects.
        if (object.category() != Category.BLOCKS) {
            return;
        }
        String folder = "textures/entity/chest/";
        for (TextureMixerConfig.NameRule rule : rules) {
            PackResources pack = packs.get(rule.pack);
            if (pack == null) {
                continue;
            }
            for (Identifier file : object.files(rule.pack)) {
                String path = file.getPath();
                // Only minecraft PNGs under the chest folder are copied; for
                // "textures/entity/chest/normal.png" the stem is "normal".
                if (!file.getNamespace().equals("minecraft") || !path.startsWith(folder) || !path.endsWith(".png")) {
                    continue;
                }
                byte[] bytes = read(pack, file);
                if (bytes != null) {
                    String stem = path.substring(folder.length(), path.length() - ".png".length());
                    files.put("assets/minecraft/" + folder + NamedChests.copyName(rule.pack, stem) + ".png", bytes);
                }
            }
        }
    }

    /**
     * Selects item models by the item's custom name: per name rule, a relocated copy
     * of the pack's model becomes a select `when` case in the item definition, once
     * for each casing of the name.
     */
    private static void writeItemRules(
            ConflictScanner.ConflictObject object,
            List<TextureMixerConfig.NameRule> rules,
            Map<String, PackResources> packs,
            ResourceManager resources,
            Map<String, byte[]> files
    ) throws IOException {
        // Since && binds tighter than ||, this returns for objects that are neither items nor
        // blocks, and for any name containing '/'.
        if (object.category() != Category.ITEMS
                && object.category() != Category.BLOCKS
                || object.name().contains("/")) {
            return;
        }
        Identifier item = Ids.tryBuild(object.namespace(), object.name());
        // Only names registered as items get an item definition.
        if (item == null || !BuiltInRegistries.ITEM.containsKey(item)) {
            return;
        }
        Identifier itemsFile = Ids.of(item.getNamespace(), "items/" + item.getPath() + ".json");
        String packPath = DependencyResolver.packPath(itemsFile);
        // A definition already generated in `files` is wrapped again; otherwise the currently
        // loaded one is used.
        JsonObject definition = files.containsKey(packPath)
                ? GSON.fromJson(new String(files.get(packPath), StandardCharsets.UTF_8), JsonObject.class)
                : GuiSplitBuilder.currentItemDefinition(resources, itemsFile);
        if (definition == null || !definition.has("model")) {
            return;
        }
        JsonArray cases = new JsonArray();
        for (TextureMixerConfig.NameRule rule : rules) {
            PackResources pack = packs.get(rule.pack);
            // The pack's model is relocated under a per-pack "tm_name/" prefix so that copies from
            // different packs cannot collide.
            JsonElement model = pack == null ? null : GuiSplitBuilder.relocatedItemModel(
                    pack, resources, "tm_name/" + GuiSplitBuilder.packTag(rule.pack), itemsFile, files);
            if (model == null) {
                continue;
            }
            for (String spelling : spellings(rule.name)) {
                JsonObject when = new JsonObject();
                when.addProperty("when", spelling);
                when.add("model", model);
                cases.add(when);
            }
        }
        if (cases.isEmpty()) {
            return;
        }
        JsonObject select = new JsonObject();
        select.addProperty("type", "minecraft:select");
        select.addProperty("property", "minecraft:component");
        select.addProperty("component", "minecraft:custom_name");
        select.add("cases", cases);
        // The original model stays as the fallback, so unnamed or non-matching items look
        // unchanged.
        select.add("fallback", definition.get("model"));
        // Works on a copy so that any other top-level keys of the definition are kept as they are.
        JsonObject result = Json.copy(definition);
        result.add("model", select);
        files.put(packPath, GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the distinct casings of the name in insertion order; "iron man" gives "iron man",
     * "IRON MAN" and "Iron man", while Turkish rules add "İRON MAN" because the dotted capital
     * differs.
     */
    private static Set<String> spellings(String name) {
        Set<String> all = new LinkedHashSet<>();
        all.add(name);
        all.add(name.toLowerCase(Locale.ROOT));
        all.add(name.toUpperCase(Locale.ROOT));
        // An empty name skips the substring calls, which would otherwise fail on index 1.
        all.add(name.isEmpty() ? name
                : name.substring(0, 1).toUpperCase(Locale.ROOT)
                + name.substring(1).toLowerCase(Locale.ROOT));
        all.add(name.toLowerCase(Locale.forLanguageTag("tr")));
        all.add(name.toUpperCase(Locale.forLanguageTag("tr")));
        return all;
    }

    /**
     * Case-insensitive pattern of the stripped name, with spaces and '*' each
     * matching any single character.
     */
    static String namePattern(String name) {
        // For example, " Bob Jr* " becomes "ipattern:Bob?Jr?".
        return "ipattern:" + name.strip().replace(' ', '?').replace('*', '?');
    }

    /** Shift all rule indices in `rules` by `by`; the result ends with a newline. */
    static String shiftRules(String rules, int by) {
        // With `by` 3, "  names.2=x" becomes "  names.5=x" and "nbt.1.UUID=" becomes
        // "nbt.4.UUID="; lines that do not start with a key and index are copied unchanged.
        Matcher matcher = RULE_INDEX.matcher(rules);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement(
                    matcher.group(1) + "." + (Integer.parseInt(matcher.group(2)) + by)));
        }
        matcher.appendTail(out);
        // The trailing newline keeps this text line-terminated like the generated lines placed
        // before it.
        return out.toString().endsWith("\n") ? out.toString() : out + "\n";
    }

    /**
     * Builds the output path of numbered variant `number` under optifine/random/entity, keeping
     * the texture's subfolders.
     */
    private static String variantPath(Identifier base, String relative, int number) {
        String variant = VariantPaths.withVariantSuffix(base.toString(), number);
        String variantRelative = variant.substring(variant.indexOf(':') + 1 + "textures/entity/".length());
        return "assets/" + base.getNamespace() + "/optifine/random/entity/" + variantRelative;
    }

    /**
     * Collects, deduplicated in first-seen order, the entity PNGs of all sources that are also
     * built-in files, leaving out emissive, blink and enchant overlays.
     */
    private static List<Identifier> baseTextures(ConflictScanner.ConflictObject object, ConflictScanner.ConflictScanResult scan) {
        Set<Identifier> found = new LinkedHashSet<>();
        for (String source : object.sources()) {
            for (Identifier file : object.files(source)) {
                String path = file.getPath();
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
                if (path.startsWith("textures/entity/") && path.endsWith(".png")
                        && scan.builtInFiles().contains(file)
                        && !name.endsWith("_e") && !name.endsWith("_blink")
                        && !name.endsWith("_blink2") && !name.endsWith("_enchant")) {
                    found.add(file);
                }
            }
        }
        return List.copyOf(found);
    }

    /**
     * Walks the whole stack and keeps the last readable non-generated copy; unreadable entries are
     * skipped, and null means none was found.
     */
    private static @Nullable String readNormal(ResourceManager resources, @Nullable Identifier id) {
        if (id == null) {
            return null;
        }
        String best = null;
        for (Resource resource : Resources.stack(resources, id)) {
            if (GeneratedPack.isOurs(Packs.sourceId(resource))) {
                continue;
            }
            try (InputStream stream = resource.open()) {
                best = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException ignored) {
            }
        }
        return best;
    }

    /**
     * Yields null when the pack is absent, the file does not exist in it, or reading fails.
     */
    private static byte @Nullable [] read(@Nullable PackResources pack, Identifier file) {
        if (pack == null) {
            return null;
        }
        try {
            IoSupplier<InputStream> supplier = Packs.resource(pack, file);
            if (supplier == null) {
                return null;
            }
            try (InputStream stream = supplier.get()) {
                return stream.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
