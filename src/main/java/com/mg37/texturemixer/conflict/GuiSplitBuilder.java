/*
 * Builds per-item definitions that show one pack's model in GUI contexts and another model
 * everywhere else, together with copies of the models and textures that the GUI model needs. For
 * each mapped item, the item definition is read from the chosen pack, or else from the topmost
 * resource not supplied by the generated pack. Its model node is copied, and every model reference
 * in it is rewritten into NAMESPACE under a per-pack tag. A Relocator then clones the referenced
 * models and their parent chains, along with any textures that the source pack itself holds. Every
 * produced file goes into one shared map of pack path to bytes, and `relocateItemNode` must run
 * before `cloneModels`, because only `relocateItemNode` fills the clone queue.
 */
package com.mg37.texturemixer.conflict;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.compat.Json;
import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.compat.Resources;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.texturemixer.util.Ids;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Builds GUI/inventory splits: a generated item definition routing gui
 * contexts to the model the gui pack uses and everything else to the world
 * model. The gui model's tree (models, parents, flat textures) is cloned into
 * the texturemixer namespace under a per-pack tag and re-homed there.
 */
public final class GuiSplitBuilder {
    /**
     * Pretty printing keeps the generated JSON readable, and disabling HTML escaping writes
     * characters such as '=' or '<' literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /** Namespace all relocated files are written into. */
    private static final String NAMESPACE = TextureMixer.MOD_ID;

    private GuiSplitBuilder() {
    }

    /**
     * Builds item definitions for the mapped gui splits whose conflicts aren't
     * locked, keyed by pack path. Empty when no gui splits are mapped.
     */
    public static Map<String, byte[]> build(ConflictScanner.ConflictScanResult scan,
                                            Map<String, String> itemGuis,
                                            Map<String, String> itemWorlds,
                                            Map<String, PackResources> packsById,
                                            ResourceManager resources) throws IOException {
        Map<String, byte[]> out = new LinkedHashMap<>();

        // A TreeMap sorts the items by key, and `out` is a LinkedHashMap, so files are produced in
        // the same order on every run.
        for (Map.Entry<String, String> entry : new TreeMap<>(itemGuis).entrySet()) {
            ConflictScanner.ConflictObject split = scan.get(entry.getKey());
            PackResources gui = packsById.get(entry.getValue());
            // The item is skipped when the scan has no entry for it, when its GUI pack id is not
            // in `packsById`, or when its conflict is locked.
            if (split == null || gui == null || split.isLocked(scan)) {
                continue;
            }
            String worldId = itemWorlds.get(entry.getKey());
            // When no world pack is mapped or loaded, `world` stays null and the world definition
            // comes only from the resource stack.
            PackResources world = worldId == null ? null : packsById.get(worldId);

            // `Ids.tryBuild` returns null here, so an item name that cannot form a valid id is
            // skipped rather than thrown on.
            Identifier itemFile = Ids.tryBuild(split.namespace(), "items/" + split.name() + ".json");
            if (itemFile == null) {
                continue;
            }
            // The GUI pack's own definition wins, and the topmost non-generated definition is used
            // only when that pack lacks the file.
            JsonObject guiDef = asObject(firstNonNull(read(gui, itemFile), readNormal(resources, itemFile)));
            JsonObject worldDef = asObject(firstNonNull(world == null ? null : read(world, itemFile),
                    readNormal(resources, itemFile)));
            // Both definitions need a model node, since one becomes the gui case and the other the
            // fallback.
            if (guiDef == null || worldDef == null || !guiDef.has("model") || !worldDef.has("model")) {
                TextureMixer.LOGGER.warn("Can't split the inventory look of {}: no item definition", entry.getKey());
                continue;
            }

            // The Relocator writes cloned models and textures straight into `out`, so they sit
            // beside the item definitions it returns.
            Relocator relocator = new Relocator(gui, resources, "tm_gui/" + packTag(entry.getValue()), out);
            // Relocation edits the tree in place, so it runs on a copy and leaves `guiDef`
            // unchanged.
            JsonElement guiModel = Json.copy(guiDef.get("model"));
            // This call only rewrites references and queues source models, and the following
            // `cloneModels` call then writes them.
            relocator.relocateItemNode(guiModel);
            relocator.cloneModels();

            // The result has the shape
            // {"type":"minecraft:select","property":"minecraft:display_context","cases":[{"when":"gui","model":…}],"fallback":…}.
            JsonObject select = new JsonObject();
            select.addProperty("type", "minecraft:select");
            select.addProperty("property", "minecraft:display_context");
            JsonArray cases = new JsonArray();
            JsonObject guiCase = new JsonObject();
            guiCase.addProperty("when", "gui");
            guiCase.add("model", guiModel);
            cases.add(guiCase);
            select.add("cases", cases);
            // The fallback is the world model exactly as read, with no relocation.
            select.add("fallback", worldDef.get("model"));

            // Copying the world definition keeps any other top-level fields it has, while `model`
            // alone is swapped for the select.
            JsonObject pinned = Json.copy(worldDef);
            pinned.add("model", select);
            // The item definition is stored under the path returned by
            // `DependencyResolver.packPath` for the item file, so a later entry with the same path
            // replaces an earlier one.
            out.put(DependencyResolver.packPath(itemFile), GSON.toJson(pinned).getBytes(StandardCharsets.UTF_8));
        }
        return out;
    }

    /**
     * Relocated copy of an item's effective model, or null when the item
     * definition can't be found. Models and flat textures are pulled into the
     * texturemixer namespace under the given tag.
     */
    public static @Nullable JsonElement relocatedItemModel(PackResources pack, ResourceManager resources,
                                                           String tag, Identifier itemFile,
                                                           Map<String, byte[]> out) throws IOException {
        // The lookup order matches `build`: the given pack first, then the topmost non-generated
        // resource.
        JsonObject def = asObject(firstNonNull(read(pack, itemFile), readNormal(resources, itemFile)));
        if (def == null || !def.has("model")) {
            return null;
        }
        Relocator relocator = new Relocator(pack, resources, tag, out);
        JsonElement model = Json.copy(def.get("model"));
        relocator.relocateItemNode(model);
        relocator.cloneModels();
        // The returned node already points at relocated ids, and the cloned files are already in
        // `out`.
        return model;
    }

    /** The topmost non-generated pack's item definition, or null. */
    public static @Nullable JsonObject currentItemDefinition(ResourceManager resources, Identifier itemFile)
            throws IOException {
        // Resources from the generated pack are skipped, so this returns the definition that the
        // mod's own output would override.
        return asObject(readNormal(resources, itemFile));
    }

    /**
     * Copies a model tree into our namespace under one tag and re-homes its
     * dependencies: parents follow, flat textures found inside the source pack
     * are copied too, and anything else keeps its textures.
     */
    private static final class Relocator {
        private final PackResources pack;
        private final ResourceManager resources;
        private final String tag;
        private final Map<String, byte[]> out;
        /**
         * Source model ids are waiting here to be cloned, and parents found while cloning are
         * appended to the same queue.
         */
        private final Deque<Identifier> queue = new ArrayDeque<>();
        /**
         * `queued` lets each model be cloned once even when several nodes share it or parent
         * chains loop.
         */
        private final Set<Identifier> queued = new HashSet<>();
        private final List<Identifier> missing = new ArrayList<>();

        Relocator(PackResources pack, ResourceManager resources, String tag, Map<String, byte[]> out) {
            this.pack = pack;
            this.resources = resources;
            this.tag = tag;
            this.out = out;
        }

        /** model/base model references anywhere under the node, relocated, models queued. */
        void relocateItemNode(JsonElement node) {
            // The walk covers the whole item tree, and only string values under the keys "model"
            // or "base" are rewritten, while every other value is searched recursively.
            if (node instanceof JsonObject object) {
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    if ((entry.getKey().equals("model") || entry.getKey().equals("base"))
                            && entry.getValue() instanceof JsonPrimitive primitive && primitive.isString()) {
                        // `setValue` replaces the value without changing the key set, so the
                        // iteration continues safely.
                        entry.setValue(new JsonPrimitive(relocateModel(primitive.getAsString())));
                    } else {
                        relocateItemNode(entry.getValue());
                    }
                }
            } else if (node instanceof JsonArray array) {
                for (JsonElement child : array) {
                    relocateItemNode(child);
                }
            }
        }

        private String relocateModel(String reference) {
            Identifier id = Identifier.tryParse(reference);
            // Unparseable references and paths starting with "builtin/" are returned unchanged and
            // never queued.
            if (id == null || id.getPath().startsWith("builtin/")) {
                return reference;
            }
            // For example, with tag "tm_gui/foo_1a2b", the reference "minecraft:item/diamond"
            // becomes NAMESPACE:tm_gui/foo_1a2b/minecraft/item/diamond.
            Identifier relocated = Ids.tryBuild(NAMESPACE, tag + "/" + id.getNamespace() + "/" + id.getPath());
            if (relocated == null) {
                return reference;
            }
            // Only the first sighting queues the model, but every caller still receives the
            // relocated id.
            if (queued.add(id)) {
                queue.add(id);
            }
            return relocated.toString();
        }

        /** Drains the queue: clones each model, relocating its parent and textures. */
        void cloneModels() throws IOException {
            // Relocating a parent inside this loop can enqueue more models, so the loop runs until
            // the whole parent chain has been cloned.
            while (!queue.isEmpty()) {
                Identifier modelId = queue.poll();
                Identifier file = Ids.tryBuild(modelId.getNamespace(), "models/" + modelId.getPath() + ".json");
                JsonObject model = file == null ? null : asObject(firstNonNull(read(pack, file), readNormal(resources, file)));
                if (model == null) {
                    // A missing model is still referenced by its relocated id, because its
                    // reference was rewritten when it was queued.
                    missing.add(modelId);
                    continue;
                }
                if (model.get("parent") instanceof JsonPrimitive parent && parent.isString()) {
                    model.addProperty("parent", relocateModel(parent.getAsString()));
                }
                // A texture entry is either a plain string or an object whose "sprite" string
                // holds the reference.
                if (model.get("textures") instanceof JsonObject textures) {
                    for (Map.Entry<String, JsonElement> entry : textures.entrySet()) {
                        if (entry.getValue() instanceof JsonPrimitive texture && texture.isString()) {
                            entry.setValue(new JsonPrimitive(relocateTexture(texture.getAsString())));
                        } else if (entry.getValue() instanceof JsonObject sprite
                                && sprite.get("sprite") instanceof JsonPrimitive path && path.isString()) {
                            sprite.addProperty("sprite", relocateTexture(path.getAsString()));
                        }
                    }
                }
                // This path mirrors the relocated id built in `relocateModel`, so the rewritten
                // references resolve to these files.
                String outPath = "assets/" + NAMESPACE + "/models/" + tag + "/"
                        + modelId.getNamespace() + "/" + modelId.getPath() + ".json";
                out.put(outPath, GSON.toJson(model).getBytes(StandardCharsets.UTF_8));
            }
            if (!missing.isEmpty()) {
                TextureMixer.LOGGER.warn("Inventory look: model(s) not found anywhere: {}", missing);
            }
        }

        /**
         * Sprites found inside the source pack are copied into our textures
         * folder and the reference re-homed; anything else keeps resolving by
         * its own stack.
         */
        private String relocateTexture(String reference) throws IOException {
            // References starting with '#' are texture variables, not sprites, so they stay as
            // they are.
            if (reference.startsWith("#")) {
                return reference;
            }
            Identifier sprite = Identifier.tryParse(reference);
            if (sprite == null) {
                return reference;
            }
            // The path needs a leading folder (slash index > 0) so that the tag can be inserted
            // after that folder.
            int slash = sprite.getPath().indexOf('/');
            Identifier file = Ids.tryBuild(sprite.getNamespace(), "textures/" + sprite.getPath() + ".png");
            // Only the source pack is read here, so a texture that lives elsewhere keeps its
            // original reference.
            byte[] png = file == null || slash <= 0 ? null : read(pack, file);
            if (png == null) {
                return reference;
            }
            // For example, "minecraft:item/diamond" with tag "tm_gui/foo_1a2b" gives
            // "item/tm_gui/foo_1a2b/minecraft/diamond", with the original top folder kept first.
            String relocatedPath = sprite.getPath().substring(0, slash) + "/" + tag
                    + "/" + sprite.getNamespace() + sprite.getPath().substring(slash);
            Identifier relocated = Ids.tryBuild(NAMESPACE, relocatedPath);
            if (relocated == null) {
                return reference;
            }
            out.put("assets/" + NAMESPACE + "/textures/" + relocatedPath + ".png", png);
            // The texture's .mcmeta file from the same pack is copied too, if present, so it stays
            // beside the relocated png.
            Identifier meta = Ids.tryBuild(file.getNamespace(), file.getPath() + ".mcmeta");
            byte[] metaBytes = meta == null ? null : read(pack, meta);
            if (metaBytes != null) {
                out.put("assets/" + NAMESPACE + "/textures/" + relocatedPath + ".png.mcmeta", metaBytes);
            }
            return relocated.toString();
        }
    }

    /** Readable tag + hash: stable per pack. */
    public static String packTag(String packId) {
        // For example, "My Pack!" becomes "my_pack_" before the hash is appended, and names longer
        // than 24 characters are cut to 24.
        String readable = packId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        if (readable.length() > 24) {
            readable = readable.substring(0, 24);
        }
        // The hash is taken from the original id, so ids that differ only in case or symbols still
        // get different tags, and `toHexString` prints negative hashes as eight unsigned hex
        // digits.
        return readable + "_" + Integer.toHexString(packId.hashCode());
    }

    private static byte @Nullable [] read(PackResources pack, Identifier id) throws IOException {
        // A null supplier means the pack has no such file, and this method returns null in that
        // case.
        IoSupplier<InputStream> supplier = Packs.resource(pack, id);
        if (supplier == null) {
            return null;
        }
        try (InputStream stream = supplier.get()) {
            return stream.readAllBytes();
        }
    }

    /** Bytes from the topmost non-generated pack providing the id. */
    private static byte @Nullable [] readNormal(ResourceManager resources, Identifier id) throws IOException {
        List<Resource> stack = Resources.stack(resources, id);
        // The loop walks the stack from its last entry backwards and returns the first resource
        // not owned by the generated pack.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Resource resource = stack.get(i);
            if (!GeneratedPack.isOurs(Packs.sourceId(resource))) {
                try (InputStream stream = resource.open()) {
                    return stream.readAllBytes();
                }
            }
        }
        return null;
    }

    private static byte @Nullable [] firstNonNull(byte @Nullable [] a, byte @Nullable [] b) {
        // The first argument wins whenever it is non-null, even if its byte array is empty.
        return a != null ? a : b;
    }

    private static @Nullable JsonObject asObject(byte @Nullable [] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            // Malformed JSON and non-object roots both yield null, so callers treat such files as
            // absent.
            return Json.parse(new String(bytes, StandardCharsets.UTF_8)) instanceof JsonObject object ? object : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
