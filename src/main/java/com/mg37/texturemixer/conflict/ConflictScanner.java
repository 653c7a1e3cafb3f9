/*
 * Builds the list of objects that more than one pack supplies, from the packs currently loaded in
 * a resource manager. Packs are recorded lowest priority first, minus generated ones. For each
 * file under the scanned folders, plus each pack's .mcmeta files under textures, the scan records
 * which packs provide it. Anchor names per namespace are collected next, because the CTM rules,
 * pack rules and FileClassifier all need them. Each file is then filed under an object key, and
 * objects backed by two or more packs are kept. The cancel check between folders and packs returns
 * the shared EMPTY result instead of partial data.
 */
package com.mg37.texturemixer.conflict;

import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.compat.Resources;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.texturemixer.util.Ids;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Groups the files of the scanned folders into objects by category,
 * namespace and name, and keeps every object that two or more packs
 * provide as a {@link ConflictObject}.
 */
public final class ConflictScanner {
    private ConflictScanner() {}

    /**
     * One pack as this screen lists/orders/resolves it.
     */
    public
    record SourcePack(String id, String title, int order, boolean vanilla, boolean builtIn, boolean locked) {}

    /**
     * An object with two or more applicable sources and who provides them,
     * ordered lowest priority first.
     */
    public
    record ConflictObject(
            String key,
            Category category,
            String namespace,
            String name,
            Map<String, List<Identifier>> filesByPack,
            List<String> sources) {
        /** True when two or more non-vanilla packs provide this object. */
        public boolean isConflict(ConflictScanResult scan) {
            // Only sources whose pack is known and not vanilla count, so sources [vanilla, A] give
            // 1 and false, while [vanilla, A, B] give 2 and true.
            int mods = 0;
            for (String s : sources) {
                SourcePack pack = scan.pack(s);
                if (pack != null && !pack.vanilla())
                    mods++;
            }
            return mods >= 2;
        }

        /** Provided by a locked pack (server/world data): must not be overridden. */
        public boolean isLocked(ConflictScanResult scan) {
            // A single source from a SERVER or WORLD pack is enough.
            for (String s : sources) {
                SourcePack pack = scan.pack(s);
                if (pack != null && pack.locked())
                    return true;
            }
            return false;
        }

        /** Current winner: the highest-priority applicable source. */
        public String defaultWinner() {
            // scan sorts sources by pack order ascending and only builds objects with at least two
            // sources, so the last entry is the highest-priority pack.
            return sources.get(sources.size() - 1);
        }

        public List<Identifier> files(String packId) {
            // A pack that does not provide this object gets an empty list.
            return filesByPack.getOrDefault(packId, List.of());
        }
    }

    /**
     * Scan output: packs by id, kept objects by key, per-category lists sorted by key, each kept
     * file mapped to its object key, and every file that a built-in pack provides.
     */
    public
    record ConflictScanResult(
            Map<String, SourcePack> packs,
            Map<String, ConflictObject> objects,
            Map<Category, List<ConflictObject>> byCategory,
            Map<Identifier, String> objectOfFile,
            Set<Identifier> builtInFiles) {
        /**
         * Returned by scan when it is cancelled.
         */
        public static final ConflictScanResult EMPTY = new ConflictScanResult(Map.of(), Map.of(),
                Map.of(), Map.of(), Set.of());

        public @Nullable SourcePack pack(String id) {
            return packs.get(id);
        }

        public @Nullable ConflictObject get(String key) {
            return objects.get(key);
        }

        public List<ConflictObject> objects(Category category) {
            // A category with no kept object gives an empty list.
            return byCategory.getOrDefault(category, List.of());
        }

        /**
         * Moves picks whose object key no longer exists to the first
         * existing key of an older-to-newer key shape.
         * Returns true when a pick moved.
         */
        public boolean renameMovedPicks(Map<String, String> picks) {
            boolean changed = false;
            // Loops over a copy of the keys because the loop removes and adds keys in the map it
            // walks.
            for (String key : List.copyOf(picks.keySet())) {
                if (objects.containsKey(key))
                    continue;
                for (String moved : movedKeys(key)) {
                    if (objects.containsKey(moved)) {
                        // remove runs first, so the old key is always dropped; if the new key
                        // already had a pick, that pick is kept and the old one is lost, yet
                        // changed is still set.
                        picks.putIfAbsent(moved, picks.remove(key));
                        changed = true;
                        break;
                    }
                }
            }
            return changed;
        }

        private static List<String> movedKeys(String key) {
            // Candidates are tried in list order and the first existing one wins; e.g.
            // "items|minecraft:stick" tries "blocks|minecraft:stick".
            List<String> result = new ArrayList<>();
            // item object now filed as a block object
            if (key.startsWith("items|"))
                result.add("blocks|" + key.substring("items|".length()));
            // gui sprite without its sprites/ folder
            if (key.startsWith("gui|") && key.contains(":sprites/"))
                result.add(key.replace(":sprites/", ":"));
            // wall variant folded into its base model
            if (key.startsWith("blocks|") && key.contains("wall_")) {
                // "blocks|minecraft:oak_wall_sign" gives "blocks|minecraft:oak_sign" here; for
                // "blocks|minecraft:wall_torch" this replace changes nothing, and the next line
                // gives "blocks|minecraft:torch".
                result.add(key.replace("_wall_", "_"));
                result.add(key.replace(":wall_", ":"));
            }
            return result;
        }
    }

    public static String objectKey(Category category, String namespace, String name) {
        // For example, a category with id blocks, namespace minecraft and name stone gives
        // "blocks|minecraft:stone"; the bar and colon are the separators that movedKeys relies on.
        return category.id() + "|" + namespace + ":" + name;
    }

    /** Internal packs that MoreMcmeta generates. */
    public static boolean isGeneratedByMod(String packId) {
        // Lowercased with Locale.ROOT, so the match ignores case; both substrings must appear.
        String id = packId.toLowerCase(Locale.ROOT);
        return id.contains("moremcmeta") && id.contains("internal");
    }

    public static ConflictScanResult scan(ResourceManager resourceManager, BooleanSupplier cancelled) {
        // insertion order = priority order, lowest first
        Map<String, SourcePack> packs = new LinkedHashMap<>();
        List<PackResources> packList = resourceManager.listPacks().toList();
        // The list index becomes the pack's order, so skipped packs leave gaps; only the relative
        // order is used, for sorting sources.
        for (int i = 0; i < packList.size(); i++) {
            PackResources pack = packList.get(i);
            String id = Packs.id(pack);
            if (GeneratedPack.isOurs(id) || isGeneratedByMod(id))
                continue; // generated packs are not sources
            PackLocationInfo info = pack.location();
            PackSource source = info.source();
            String title = info.title().getString();
            // SERVER and WORLD packs are locked; every other source except DEFAULT counts as built
            // in, so a DEFAULT pack is neither.
            boolean locked =
                    source == PackSource.SERVER || source == PackSource.WORLD;
            boolean builtIn = !locked && source != PackSource.DEFAULT;
            boolean vanilla = id.equals("vanilla");
            String displayTitle = vanilla ? "Minecraft" : title;
            packs.put(id, new SourcePack(id, displayTitle, i, vanilla, builtIn, locked));
        }
        Map<Identifier, List<String>> files = new HashMap<>();
        // files provided by a built-in pack
        Set<Identifier> builtInFiles = new HashSet<>();
        for (String directory : FileClassifier.SCANNED_FOLDERS) {
            if (cancelled.getAsBoolean())
                return ConflictScanResult.EMPTY;
            Map<Identifier, List<Resource>> stacks =
                    Resources.listStacks(resourceManager, directory, path -> true);
            for (Map.Entry<Identifier, List<Resource>> entry : stacks.entrySet()) {
                // Each pack is listed once per file even if it supplies several resources for it;
                // resources from skipped packs are ignored.
                List<String> sources = new ArrayList<>(entry.getValue().size());
                for (Resource resource : entry.getValue()) {
                    String source = Packs.sourceId(resource);
                    if (packs.containsKey(source) && !sources.contains(source)) {
                        sources.add(source);
                        if (packs.get(source).builtIn()) {
                            builtInFiles.add(entry.getKey());
                        }
                    }
                }
                // A file whose only providers were skipped packs is not recorded at all.
                if (!sources.isEmpty()) files.put(entry.getKey(), sources);
            }
        }
        // .mcmeta files under textures are listed per pack as well
        for (PackResources pack : packList) {
            String packId = Packs.id(pack);
            if (!packs.containsKey(packId))
                continue;
            if (cancelled.getAsBoolean())
                return ConflictScanResult.EMPTY;
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES))
                Packs.list(pack, namespace, "textures", (id, supplier) -> {
                    if (!id.getPath().endsWith(".mcmeta"))
                        return;
                    // Merges into the source list of any file the first pass already found, with
                    // the same duplicate check.
                    List<String> sources = files.computeIfAbsent(id, k -> new ArrayList<>());
                    if (!sources.contains(packId))
                        sources.add(packId);
                    if (packs.get(packId).builtIn())
                        builtInFiles.add(id);
                });
        }
        // names per namespace that files are anchored to
        Map<String, Set<String>> blockAnchors = new HashMap<>();
        Map<String, Set<String>> itemAnchors = new HashMap<>();
        Map<String, Set<String>> particleAnchors = new HashMap<>();
        Map<String, Set<String>> mobAnchors = new HashMap<>();
        // Each file path may add one anchor name per folder kind, plus a mob anchor, all keyed by
        // the file's own namespace.
        for (Identifier id : files.keySet()) {
            addAnchor(blockAnchors, id, "blockstates");
            addAnchor(itemAnchors, id, "items");
            addAnchor(particleAnchors, id, "particles");
            String mob = FileClassifier.mobAnchor(id.getPath());
            if (mob != null)
                mobAnchors.computeIfAbsent(id.getNamespace(), k -> new HashSet<>()).add(mob);
        }
        // Must run after the anchor loop: CTM rules resolve their block through the block anchors
        // collected above.
        CtmRules ctm = CtmRules.read(PackRules.rules(resourceManager, "optifine/ctm", ".properties"),
                namespace -> blockAnchors.getOrDefault(namespace, Set.of()));
        PackRules rules = new PackRules();
        // The rules object captured here is still empty; rules.read below fills it and receives
        // this same adapter, so classify sees the finished rules.
        FileClassifier.Anchors anchors = new FileClassifier.Anchors() {
            @Override
            public @Nullable String ctmBlock(String namespace, String path) {
                return ctm.blockOf(namespace, path);
            }

            @Override
            public FileClassifier.@Nullable Classification ruleObject(String namespace, String path) {
                return rules.objectOf(namespace, path);
            }

            @Override
            public Set<String> blocks(String namespace) {
                return blockAnchors.getOrDefault(namespace, Set.of());
            }

            @Override
            public Set<String> items(String namespace) {
                return itemAnchors.getOrDefault(namespace, Set.of());
            }

            @Override
            public Set<String> particles(String namespace) {
                return particleAnchors.getOrDefault(namespace, Set.of());
            }

            @Override
            public Set<String> mobs(String namespace) {
                return mobAnchors.getOrDefault(namespace, Set.of());
            }
        };
        // pack rules are read once the anchors are available
        rules.read(resourceManager, anchors);
        // Mutable accumulator per object key; filesByPack gains a list per providing pack as files
        // are classified.
        record Draft(
                Category category,
                String namespace,
                String name,
                Map<String, List<Identifier>> filesByPack) {}
        Map<String, Draft> drafts = new HashMap<>();
        for (Map.Entry<Identifier, List<String>> entry : files.entrySet()) {
            Identifier id = entry.getKey();
            // A null classification means the file belongs to no object and is skipped.
            FileClassifier.Classification classification = FileClassifier.classify(id.getNamespace(),
                    id.getPath(), anchors);
            if (classification == null)
                continue;
            // a classification may file the object under another namespace
            String namespace = classification.namespace() != null
                    ? classification.namespace()
                    : id.getNamespace();
            String key = objectKey(classification.category(), namespace, classification.object());
            Draft draft = drafts.computeIfAbsent(key, k -> new Draft(classification.category(),
                    namespace, classification.object(), new HashMap<>()));
            for (String source : entry.getValue())
                draft.filesByPack().computeIfAbsent(source, k -> new ArrayList<>()).add(id);
        }
        Map<String, ConflictObject> objects = new HashMap<>();
        Map<Category, List<ConflictObject>> byCategory = new EnumMap<>(Category.class);
        Map<Identifier, String> objectOfFile = new HashMap<>();
        // Every source id here is a key of packs, because only known pack ids were ever added as
        // sources.
        Comparator<String> byOrder = Comparator.comparingInt(s -> packs.get(s).order());
        for (Map.Entry<String, Draft> entry : drafts.entrySet()) {
            Draft draft = entry.getValue();
            // a mob object keeps a pack only if the pack is built in or one
            // of its files is used
            if (draft.category() == Category.MOBS)
                draft.filesByPack()
                        .entrySet()
                        .removeIf(e -> !packs.get(e.getKey()).builtIn()
                                && e.getValue().stream().noneMatch(file -> isUsedMobFile(file, builtInFiles)));
            // Only the count of packs is checked here; an object supplied by vanilla and one other
            // pack is still kept, and isConflict tells those apart later.
            if (draft.filesByPack().size() < 2)
                continue;
            List<String> sources = new ArrayList<>(draft.filesByPack().keySet());
            sources.sort(byOrder);
            Map<String, List<Identifier>> ordered = new LinkedHashMap<>();
            for (String source : sources) {
                List<Identifier> list = draft.filesByPack().get(source);
                // Files are sorted by their string form so each pack's list has a stable order;
                // the list is then stored as an immutable copy.
                list.sort(Comparator.comparing(Identifier::toString));
                ordered.put(source, List.copyOf(list));
            }
            ConflictObject object = new ConflictObject(entry.getKey(), draft.category(),
                    draft.namespace(), draft.name(), ordered, List.copyOf(sources));
            objects.put(object.key(), object);
            // Only files of kept objects are mapped; files of dropped drafts have no entry.
            for (List<Identifier> list : ordered.values())
                for (Identifier file : list)
                    objectOfFile.put(file, object.key());
            byCategory.computeIfAbsent(object.category(), k -> new ArrayList<>()).add(object);
        }
        // Sorting by key gives each category list a stable order, since drafts is a HashMap with
        // no fixed iteration order.
        for (List<ConflictObject> list : byCategory.values())
            list.sort(Comparator.comparing(ConflictObject::key));
        return new ConflictScanResult(Map.copyOf(packs), Map.copyOf(objects),
                byCategory, objectOfFile, builtInFiles);
    }

    /**
     * True for model and animation files, and for entity textures whose
     * vanilla counterpart is a built-in file.
     */
    static boolean isUsedMobFile(Identifier file, Set<Identifier> builtInFiles) {
        String path = file.getPath();
        // Model and animation files always count as used.
        if (path.startsWith("emf/")
                || path.startsWith("optifine/cem/")
                || path.startsWith("esf/")
                || path.startsWith("fusion/")
                || path.startsWith("polytone/")
                || path.startsWith("optifine/anim/")
                || path.startsWith("mcpatcher/anim/")
                || path.startsWith("animatica/anim/"))
            return true;
        String base = null;
        // The first matching root is stripped along with the extension, e.g.
        // optifine/random/entity/cow/cow2.png gives cow/cow2.
        for (String root :
                new String[] {"textures/entity/", "optifine/random/entity/", "optifine/mob/", "etf/random/entity/"}) {
            if (path.startsWith(root)) {
                base = FileClassifier.withoutExtension(path.substring(root.length()));
                break;
            }
        }
        // A path under none of these roots is not counted as used.
        if (base == null)
            return false;
        // The folder keeps its trailing slash, so cow/cow2 splits into "cow/" and "cow2", and the
        // name cow2 yields textures/entity/cow/cow2.png as the first candidate.
        String folder = base.contains("/") ? base.substring(0, base.lastIndexOf('/') + 1) : "";
        String name = base.substring(folder.length());
        // The raw name is tried before its MobNames.normalize form; a match with either one is
        // enough.
        for (String candidate : new String[] {name, MobNames.normalize(name)}) {
            Identifier vanilla = Ids.tryBuild(file.getNamespace(),
                    "textures/entity/" + folder + candidate + ".png");
            if (vanilla != null && builtInFiles.contains(vanilla))
                return true;
        }
        return false;
    }

    private static void addAnchor(Map<String, Set<String>> anchors, Identifier id, String folder) {
        // A null name means this path gives no anchor for the folder, and nothing is added.
        String name = FileClassifier.anchorName(id.getPath(), folder);
        if (name != null)
            anchors.computeIfAbsent(id.getNamespace(), k -> new HashSet<>()).add(name);
    }
}
