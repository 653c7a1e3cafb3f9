/*
 * Builds a lookup from resource pack files to the game object each one changes, for rule-based
 * formats where the file name alone does not say which block, item, screen or sky is affected.
 * read must run before objectOf. It parses each format's rules and fills three maps: exact files,
 * variants-cit path prefixes, and rule folders. objectOf consults them in that order. Every map is
 * filled with putIfAbsent and nothing in the class clears them, so the first reader to claim a
 * file keeps it. The static helpers recognise rule paths and build the replacement bytes for a
 * turned-off rule, and iniSections is shared by the OptiGUI reader and withoutOptiGuiSections.
 */
package com.mg37.texturemixer.conflict;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mg37.texturemixer.compat.Json;
import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.compat.Resources;
import com.mg37.texturemixer.pack.GeneratedPack;
import com.mg37.texturemixer.util.Ids;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the rule files of OptiFine-style animations, custom item textures, gui rules, skies, Polytone, Fusion,
 * variants-cit and BetterGrass, and maps each rule file and the files it references to the object it changes.
 */
public final class PackRules {
	/**
	 * Each root keeps its trailing slash; callers strip it before listing, and ruleRoot relies on
	 * it so that a folder merely starting with the same letters does not count as the root.
	 */
	private static final String[] ANIM_ROOTS = {"optifine/anim/", "mcpatcher/anim/", "animatica/anim/"};
	public static final String GUI_ROOT = "optifine/gui/container/";
	public static final String[] SKY_ROOTS = {"optifine/sky/", "mcpatcher/sky/"};
	public static final String FUSION_MODIFIERS = "fusion/model_modifiers/";
	public static final String FUSION_ENTITY_MODELS = "fusion/entity_models/";
	public static final String POLYTONE = "polytone/";
	public static final String[] VCIT_MODULES = {"variants-cit/item/", "variants-cit/modules/", "variant-cits/item/"};
	// Roots a variants-cit model prefix is looked up under.
	public static final String[] VCIT_LIBRARIES = {"textures/item/", "models/item/", "items/"};
	public static final String PUZZLE_BACKGROUND = "puzzle/splash_background.png";
	public static final String BETTERGRASS_STATES = "bettergrass/states/";
	public static final byte[] DISABLED_BETTERGRASS = "{\"type\":\"texturemixer_off\"}".getBytes(StandardCharsets.UTF_8);
	public static final String[] CIT_ROOTS = {"optifine/cit/", "mcpatcher/cit/", "citresewn/cit/"};
	/**
	 * The replacement rule keeps type, items and texture so it still parses, but narrows the match
	 * to a structure_void whose custom name component is texturemixer:off.
	 */
	public static final byte[] DISABLED_CIT = ("""
		# Texture Mixer: another pack was picked for this item, this rule is turned off
		type=item
		items=minecraft:structure_void
		texture=minecraft:textures/item/structure_void.png
		components.custom_name=texturemixer:off
		""").getBytes(StandardCharsets.UTF_8);
	public static final String ATHENA = "athena/";
	public static final byte[] DISABLED_ATHENA = "{}".getBytes(StandardCharsets.UTF_8);
	public static final String SKY = "sky/";
	public static final byte[] DISABLED_NUIT = "{\"schemaVersion\":2,\"type\":\"texturemixer:off\"}".getBytes(StandardCharsets.UTF_8);
	// Polytone folders and the file probed for a target id of that folder.
	private static final Map<String, String> POLYTONE_PROBES = Map.ofEntries(
		Map.entry("block_modifiers", "blockstates/%s.json"),
		Map.entry("block_properties", "blockstates/%s.json"),
		Map.entry("fluid_modifiers", "blockstates/%s.json"),
		Map.entry("fluid_properties", "blockstates/%s.json"),
		Map.entry("item_modifiers", "items/%s.json"),
		Map.entry("item_properties", "items/%s.json"),
		Map.entry("entity_modifiers", "emf/cem/%s.jem"),
		Map.entry("particle_modifiers", "particles/%s.json")
	);
	// Polytone folders whose files name targets.
	private static final Set<String> POLYTONE_TARGETED = Set.of(
		"block_modifiers", "block_properties", "fluid_modifiers", "fluid_properties",
		"item_modifiers", "item_properties", "entity_modifiers", "particle_modifiers",
		"biome_modifiers", "biome_effects", "dimension_modifiers", "dimension_effects", "lightmaps"
	);
	public static final byte[] DISABLED_POLYTONE = "{\"targets\":[{\"id\":\"texturemixer:none\",\"required\":false}]}".getBytes(StandardCharsets.UTF_8);
	public static final String ANIM_OFF_TEXTURE = "texturemixer:textures/misc/animation_off.png";
	/**
	 * Copies a 1x1 area of ANIM_OFF_TEXTURE onto itself at 0,0, so the animation writes only into
	 * that texture; the path here repeats ANIM_OFF_TEXTURE's value and must stay equal to it.
	 */
	public static final byte[] DISABLED_ANIM = ("""
		# Texture Mixer: another pack was picked for this texture, this animation is turned off
		from=texturemixer:textures/misc/animation_off.png
		to=texturemixer:textures/misc/animation_off.png
		x=0
		y=0
		w=1
		h=1
		""").getBytes(StandardCharsets.UTF_8);
	public static final byte[] DISABLED_ESF = ("""
		# Texture Mixer: another pack was picked for this mob, these sound variants are turned off
		sounds.1=1
		""").getBytes(StandardCharsets.UTF_8);
	public static final byte[] DISABLED_GUI = ("""
		# Texture Mixer: another pack was picked for this screen, this rule is turned off
		optigui.ignore=true
		""").getBytes(StandardCharsets.UTF_8);
	public static final String SKY_OFF_TEXTURE = "texturemixer_off.png";
	/**
	 * The source uses the ./ form, which resolve treats as relative to the rule's own folder, and
	 * names SKY_OFF_TEXTURE.
	 */
	public static final byte[] DISABLED_SKY = ("""
		# Texture Mixer: another pack was picked for this sky, this layer is turned off
		source=./texturemixer_off.png
		""").getBytes(StandardCharsets.UTF_8);
	public static final byte[] DISABLED_COLOR_PROPERTIES = ("""
		# Texture Mixer: another pack was picked for custom colors
		""").getBytes(StandardCharsets.UTF_8);
	public static final byte[] DEFAULT_COLORMAP = ("""
		# Texture Mixer: default settings for the picked pack's colormap
		""").getBytes(StandardCharsets.UTF_8);
	public static final byte[] EMPTY_MOREMCMETA = "{}".getBytes(StandardCharsets.UTF_8);
	public static final String COLORMAP_OFF_TEXTURE = "texturemixer_none.png";
	public static final byte[] DISABLED_FUSION_MODEL = new byte[0];
	// Container names mapped to the vanilla texture that names their object.
	private static final Map<String, String> CONTAINER_TEXTURES = Map.of(
		"chest", "generic_54", "trapped_chest", "generic_54", "ender_chest", "generic_54",
		"barrel", "generic_54", "crafting", "crafting_table", "enchantment", "enchanting_table",
		"creative", "creative_inventory/tab_items", "player", "inventory"
	);
	public static final String OPTIGUI_NAMESPACE = "optigui";
	public static final String OPTIGUI_ROOT = "gui/";
	/**
	 * Keys are "namespace:path" of single files, matched exactly.
	 */
	private final Map<String, FileClassifier.Classification> files = new HashMap<>();
	/**
	 * Keys are "namespace:" plus a library root plus a variants-cit model prefix, matched with
	 * startsWith in objectOf.
	 */
	private final Map<String, FileClassifier.Classification> prefixes = new HashMap<>();
	/**
	 * Keys are "namespace:" plus a folder holding rules; objectOf falls back to these only below
	 * the anim, cit and gui roots.
	 */
	private final Map<String, FileClassifier.Classification> folders = new HashMap<>();

	public void read(final ResourceManager manager, final FileClassifier.Anchors anchors) {
		for (final String root : ANIM_ROOTS) {
			// For an animation rule, the "to" texture decides the object, and both the rule and
			// its "from" source texture are recorded under it.
			for (final Map.Entry<Identifier, Resource> entry : rules(manager, root.substring(0, root.length() - 1), ".properties").entrySet()) {
				final Identifier id = entry.getKey();
				final Properties properties = load(entry.getValue());
				final Identifier target = properties == null ? null : resolve(id, properties.getProperty("to"));
				if (target == null) continue;

				final FileClassifier.Classification object = FileClassifier.classify(target.getNamespace(), target.getPath(), anchors);
				if (object == null) continue;

				// add also records the parent folder, so other files beside the rule inherit the
				// object through objectOf.
				final FileClassifier.Classification ours = object.in(target.getNamespace());
				add(id, ours);
				// A missing "from" resolves to null, which add ignores.
				add(resolve(id, properties.getProperty("from")), ours);
			}
		}

		for (final Map.Entry<Identifier, Resource> entry : rules(manager, GUI_ROOT.substring(0, GUI_ROOT.length() - 1), ".properties").entrySet()) {
			final Identifier id = entry.getKey();
			final Properties properties = load(entry.getValue());
			final String container = properties == null ? null : properties.getProperty("container");
			if (container == null || container.isBlank()) continue;

			final String name = container.trim();
			// Container names go through CONTAINER_TEXTURES. For example, container=barrel gives
			// "container/generic_54", while an unlisted name such as furnace stays
			// "container/furnace".
			final FileClassifier.Classification object = new FileClassifier.Classification(Category.GUI, "container/" + CONTAINER_TEXTURES.getOrDefault(name, name));
			add(id, object);
			// Every texture key and texture.<suffix> key is resolved against the rule's folder and
			// shares the screen's object.
			for (final String key : properties.stringPropertyNames()) {
				if (key.equals("texture") || key.startsWith("texture.")) {
					add(resolve(id, properties.getProperty(key)), object);
				}
			}
		}

		// The order of the readers matters: a file claimed by an earlier reader keeps that object,
		// because each one writes with putIfAbsent.
		readOptiGuiIni(manager);
		readPolytone(manager, anchors);
		readSkies(manager);
		readVariantsCit(manager, anchors);
		readBetterGrass(manager, anchors);
		readCit(manager, anchors);

		// Fusion modifiers: only the first target counts. It is probed as a blockstate, an item
		// definition, or, for the entities folder through the default branch, a .jem model.
		for (final String kind : new String[]{"blocks", "items", "entities"}) {
			for (final Map.Entry<Identifier, Resource> entry : rules(manager, FUSION_MODIFIERS + kind, ".json").entrySet()) {
				final Identifier target = fusionTarget(entry.getValue());
				if (target == null) continue;

				final String probe = switch (kind) {
					case "blocks" -> "blockstates/" + target.getPath() + ".json";
					case "items" -> "items/" + target.getPath() + ".json";
					default -> "emf/cem/" + target.getPath() + ".jem";
				};
				final FileClassifier.Classification object = FileClassifier.classify(target.getNamespace(), probe, anchors);
				if (object == null) continue;

				// Only the modifier file is recorded, with no folder entry, so siblings get no
				// fallback.
				files.putIfAbsent(entry.getKey().toString(), object.in(target.getNamespace()));
			}
		}
	}

	private void readPolytone(final ResourceManager manager, final FileClassifier.Anchors anchors) {
		// Only the folders in POLYTONE_PROBES are read; the biome, dimension and lightmap folders
		// accepted by isTargetedPolytone get no object here.
		for (final Map.Entry<String, String> folder : POLYTONE_PROBES.entrySet()) {
			final String root = POLYTONE + folder.getKey() + "/";
			// An empty extension lists every file; the next check keeps only .json and .png.
			final Map<Identifier, Resource> folderFiles = rules(manager, root.substring(0, root.length() - 1), "");
			for (final Map.Entry<Identifier, Resource> entry : folderFiles.entrySet()) {
				final Identifier id = entry.getKey();
				final String path = id.getPath();
				if (!path.endsWith(".json") && !path.endsWith(".png")) continue;

				// A file takes the target of the .json of the same name, the file name is the fallback target.
				final String stem = path.substring(root.length(), path.lastIndexOf('.'));
				final Identifier json = Ids.tryBuild(id.getNamespace(), root + stem + ".json");
				Identifier target = json != null && folderFiles.containsKey(json) ? polytoneTarget(folderFiles.get(json)) : null;
				if (target == null) target = Ids.tryBuild(id.getNamespace(), stem);
				if (target == null) continue;

				// A flowing fluid id is probed under the still fluid's name.
				String name = target.getPath();
				// For example, a fluid target flowing_water is probed as blockstates/water.json.
				if (folder.getKey().startsWith("fluid_") && name.startsWith("flowing_")) name = name.substring("flowing_".length());

				final FileClassifier.Classification object = FileClassifier.classify(target.getNamespace(), String.format(folder.getValue(), name), anchors);
				if (object == null) continue;

				files.putIfAbsent(id.toString(), object.in(target.getNamespace()));
			}
		}
	}

	private void readVariantsCit(final ResourceManager manager, final FileClassifier.Anchors anchors) {
		for (final String root : VCIT_MODULES) {
			// Modules are taken from every VCIT_MODULES root, each through rules, so a
			// non-generated copy wins per file.
			for (final Map.Entry<Identifier, Resource> entry : rules(manager, root.substring(0, root.length() - 1), ".json").entrySet()) {
				final Identifier id = entry.getKey();
				final JsonObject json = jsonObject(entry.getValue());
				if (json == null) continue;

				// The item named in the module wins, the file name is the fallback only.
				final String target = vcitTarget(json);
				// For example, with no item named, "variants-cit/item/diamond_sword.json" falls
				// back to the item diamond_sword in the module's namespace.
				final Identifier item = target != null
					? Identifier.tryParse(target)
					: Ids.tryBuild(id.getNamespace(), id.getPath().substring(root.length(), id.getPath().length() - ".json".length()));
				final FileClassifier.Classification object = item == null
					? null
					: FileClassifier.classify(item.getNamespace(), "items/" + item.getPath() + ".json", anchors);
				if (object == null) continue;

				final FileClassifier.Classification ours = object.in(item.getNamespace());
				files.putIfAbsent(id.toString(), ours);
				final String prefix = vcitPrefix(json);
				// For example, modelPrefix "item/swords/" becomes "swords/" and registers
				// "ns:textures/item/swords/", "ns:models/item/swords/" and "ns:items/swords/", all
				// in the module's namespace rather than the item's.
				if (prefix != null) {
					for (final String library : VCIT_LIBRARIES) {
						prefixes.putIfAbsent(id.getNamespace() + ":" + library + prefix, ours);
					}
				}
			}
		}
	}

	private void readBetterGrass(final ResourceManager manager, final FileClassifier.Anchors anchors) {
		final String folder = BETTERGRASS_STATES.substring(0, BETTERGRASS_STATES.length() - 1);
		// Unlike rules, every copy of a state file in the stack is read, skipping only
		// GeneratedPack's, so data files named by any pack are recorded.
		for (final Map.Entry<Identifier, List<Resource>> stack : Resources.listStacks(manager, folder, id -> id.getPath().endsWith(".json")).entrySet()) {
			final Identifier id = stack.getKey();
			// The state file's own path decides the object.
			final FileClassifier.Classification object = FileClassifier.classify(id.getNamespace(), id.getPath(), anchors);
			if (object == null) continue;

			for (final Resource resource : stack.getValue()) {
				if (GeneratedPack.isOurs(Packs.sourceId(resource))) continue;

				readBetterGrassData(jsonObject(resource), object.in(id.getNamespace()));
			}
		}
	}

	private void readBetterGrassData(
		@Nullable
		final JsonObject json,
		final FileClassifier.Classification object
	) {
		if (json == null) return;

		// Every string under a "data" key anywhere in the JSON counts, including each string in a
		// "data" array, because walkStrings passes the enclosing key down to array items. For
		// example, "mypack:grass/top" records "mypack:grass/top.json".
		walkStrings(json, "", (key, value) -> {
			if (key.equals("data")) {
				final Identifier data = Identifier.tryParse(value);
				if (data != null) files.putIfAbsent(data.getNamespace() + ":" + data.getPath() + ".json", object);
			}
		});
	}

	public static boolean isBetterGrassState(final String path) {
		return path.startsWith(BETTERGRASS_STATES) && path.endsWith(".json");
	}

	// The first item a module names stands for the module.
	@Nullable
	static String vcitTarget(final JsonObject json) {
		// "items" is preferred over "item". An empty array stays an array and yields null, and a
		// number is returned as its text.
		JsonElement items = json.has("items") ? json.get("items") : json.get("item");
		if (items != null && items.isJsonArray() && items.getAsJsonArray().size() > 0) items = items.getAsJsonArray().get(0);

		return items != null && items.isJsonPrimitive() ? items.getAsString() : null;
	}

	@Nullable
	public static String vcitPrefix(final JsonObject json) {
		final JsonElement prefix = json.get("modelPrefix");
		// For example, "minecraft:item/swords/" is stripped of its namespace and of the leading
		// "item/", leaving "swords/".
		if (prefix == null || !prefix.isJsonPrimitive() || prefix.getAsString().isEmpty()) return null;

		String value = prefix.getAsString();
		value = value.contains(":") ? value.substring(value.indexOf(':') + 1) : value;
		return value.startsWith("item/") ? value.substring("item/".length()) : value;
	}

	private void readCit(final ResourceManager manager, final FileClassifier.Anchors anchors) {
		// Counts rule files per "namespace:folder", once per identifier and including rules whose
		// item is not found, so a folder that also holds an unresolved rule gets no folder
		// fallback.
		final Map<String, Integer> rulesPerFolder = new HashMap<>();
		final Map<String, FileClassifier.Classification> folderObjects = new HashMap<>();

		for (final String root : CIT_ROOTS) {
			final String folder = root.substring(0, root.length() - 1);
			for (final Map.Entry<Identifier, List<Resource>> stack : Resources.listStacks(manager, folder, id -> id.getPath().endsWith(".properties")).entrySet()) {
				final Identifier id = stack.getKey();
				final String ruleFolder = id.getNamespace() + ":" + FileClassifier.parent(id.getPath());
				rulesPerFolder.merge(ruleFolder, 1, Integer::sum);

				// Every non-generated copy of the rule is read, so several packs' versions can
				// each claim their own referenced files.
				for (final Resource resource : stack.getValue()) {
					if (GeneratedPack.isOurs(Packs.sourceId(resource))) continue;

					final Properties properties = load(resource);
					final FileClassifier.Classification object = properties == null ? null : citObject(properties, anchors);
					if (object == null) continue;

					files.putIfAbsent(id.toString(), object);
					folderObjects.putIfAbsent(ruleFolder, object);

					// The .png and .json named like the rule belong to the same item.
					final String base = id.getPath().substring(0, id.getPath().length() - ".properties".length());
					files.putIfAbsent(id.getNamespace() + ":" + base + ".png", object);
					files.putIfAbsent(id.getNamespace() + ":" + base + ".json", object);

					for (final String key : properties.stringPropertyNames()) {
						final boolean model = key.equals("model") || key.startsWith("model.");
						// Only the model, model.*, texture, texture.* and tile keys name files.
						if (!model && !key.equals("texture") && !key.startsWith("texture.") && !key.equals("tile")) continue;

						Identifier file = resolve(id, properties.getProperty(key));
						// Models are .json files, a resolved .png name is swapped for the model.
						if (file != null && model && file.getPath().endsWith(".png")) {
							file = Ids.tryBuild(file.getNamespace(), file.getPath().substring(0, file.getPath().length() - ".png".length()) + ".json");
						}
						if (file != null) files.putIfAbsent(file.toString(), object);
					}
				}
			}
		}

		// A folder holding a single rule belongs to that rule's object.
		rulesPerFolder.forEach((folderName, count) -> {
			// A folder already claimed through add by an animation or gui rule keeps its earlier
			// object.
			if (count == 1 && folderObjects.containsKey(folderName)) folders.putIfAbsent(folderName, folderObjects.get(folderName));
		});
	}

	private static FileClassifier.@Nullable Classification citObject(final Properties properties, final FileClassifier.Anchors anchors) {
		// An absent type counts as item. An enchantment rule always maps to the item glint
		// texture, whatever items it lists.
		final String type = properties.getProperty("type", "item").trim();
		if (type.equals("enchantment")) return new FileClassifier.Classification(Category.OTHER, "textures/misc/enchanted_glint_item", "minecraft");

		final String items = properties.getProperty("items", properties.getProperty("matchItems", "")).trim();
		if (items.isEmpty()) return null;

		// Only the first whitespace-separated item stands for the rule. For example,
		// "items=iron_sword diamond_sword" uses iron_sword.
		final Identifier item = Identifier.tryParse(items.split("\\s+")[0]);
		if (item == null) return null;

		if (type.equals("armor")) {
			final String name = item.getPath();
			final int underscore = name.indexOf('_');
			// The material is the text before the first underscore, or the whole name when there
			// is none or the name starts with one. For example, diamond_chestplate gives
			// armor/diamond and golden_helmet gives armor/gold.
			String material = underscore > 0 ? name.substring(0, underscore) : name;
			// Armor materials are named gold and turtle_scute for golden and turtle items.
			material = material.equals("golden") ? "gold" : material.equals("turtle") ? "turtle_scute" : material;
			return new FileClassifier.Classification(Category.ITEMS, "armor/" + material, item.getNamespace());
		}

		final FileClassifier.Classification object = FileClassifier.classify(item.getNamespace(), "items/" + item.getPath() + ".json", anchors);
		return object == null ? null : object.in(item.getNamespace());
	}

	public static boolean isCitRule(final String path) {
		if (!path.endsWith(".properties")) return false;
		for (final String root : CIT_ROOTS) if (path.startsWith(root)) return true;
		return false;
	}

	public static boolean isVcitModule(final String path) {
		for (final String root : VCIT_MODULES) if (path.startsWith(root) && path.endsWith(".json")) return true;
		return false;
	}

	@Nullable
	private static JsonObject jsonObject(final Resource resource) {
		try (InputStream stream = resource.open()) {
			return Json.parse(new String(stream.readAllBytes(), StandardCharsets.UTF_8)) instanceof final JsonObject object ? object : null;
		} catch (final IOException | RuntimeException exception) {
			return null;
		}
	}

	private void readSkies(final ResourceManager manager) {
		for (final Map.Entry<Identifier, Resource> entry : rules(manager, SKY.substring(0, SKY.length() - 1), ".json").entrySet()) {
			final JsonElement json;
			try (InputStream stream = entry.getValue().open()) {
				json = Json.parse(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
			} catch (final IOException | RuntimeException exception) {
				continue;
			}

			final String[] dimension = {null};
			final List<String> textures = new ArrayList<>();
			walkStrings(json, "", (key, value) -> {
				// The first string containing a colon under dimensions, worlds or entries names
				// the dimension. Every string ending in .png is taken as a texture.
				if (dimension[0] == null && (key.equals("dimensions") || key.equals("worlds") || key.equals("entries")) && value.contains(":")) dimension[0] = value;
				if (value.endsWith(".png")) textures.add(value);
			});
			// Ids are mapped by suffix onto the OptiFine world folders. For example,
			// "minecraft:the_nether" gives world-1 and "minecraft:the_end" gives world1, and
			// anything else, or no dimension, gives world0.
			final String world = dimension[0] == null ? "world0"
				: dimension[0].endsWith("the_nether") ? "world-1"
				: dimension[0].endsWith("the_end") ? "world1"
				: "world0";
			final FileClassifier.Classification object = new FileClassifier.Classification(Category.OTHER, "optifine/sky/" + world, "minecraft");
			files.putIfAbsent(entry.getKey().toString(), object);
			for (final String texture : textures) {
				final Identifier id = Identifier.tryParse(texture);
				if (id != null) files.putIfAbsent(id.toString(), object);
			}
		}
	}

	@FunctionalInterface
	private interface StringVisitor {
		/**
		 * key is the nearest enclosing object key; strings at the top level or in a top-level
		 * array get the caller's starting key.
		 */
		void visit(String key, String value);
	}

	/**
	 * Recurses depth-first in member order. Null, JSON null, numbers and booleans are skipped, so
	 * only string values reach the visitor.
	 */
	private static void walkStrings(
		@Nullable
		final JsonElement element,
		final String key,
		final StringVisitor visitor
	) {
		if (element instanceof final JsonObject object) {
			for (final Map.Entry<String, JsonElement> entry : object.entrySet()) {
				walkStrings(entry.getValue(), entry.getKey(), visitor);
			}
		} else if (element instanceof final JsonArray array) {
			for (final JsonElement child : array) {
				walkStrings(child, key, visitor);
			}
		} else if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			visitor.visit(key, element.getAsString());
		}
	}

	public static boolean isSky(final String path) {
		return path.startsWith(SKY) && path.endsWith(".json");
	}

	@Nullable
	private static Identifier polytoneTarget(final Resource resource) {
		try (InputStream stream = resource.open()) {
			final JsonElement json = Json.parse(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
			final JsonElement targets = json instanceof final JsonObject object ? object.get("targets") : null;
			if (targets == null) return null;

			// The first plain id stands for the whole target list, tags are skipped.
			for (final JsonElement target : targets.isJsonArray() ? targets.getAsJsonArray() : List.of(targets)) {
				final JsonElement id = target instanceof final JsonObject object ? object.get("id") : target;
				if (id == null || !id.isJsonPrimitive() || id.getAsString().startsWith("#")) continue;

				final Identifier parsed = Identifier.tryParse(id.getAsString());
				if (parsed != null) return parsed;
			}
		} catch (final IOException | RuntimeException exception) {
		}
		return null;
	}

	public static boolean isTargetedPolytone(final String path) {
		if (!path.startsWith(POLYTONE) || !(path.endsWith(".json") || path.endsWith(".png"))) return false;
		// The folder is the segment right after "polytone/". A file directly in polytone/ has no
		// further slash and gives -1, so it is not targeted.
		final int slash = path.indexOf('/', POLYTONE.length());
		return slash > 0 && POLYTONE_TARGETED.contains(path.substring(POLYTONE.length(), slash));
	}

	public static String polytoneJson(final String path) {
		// Swaps the last extension for .json, for example "polytone/item_modifiers/x.png" becomes
		// "polytone/item_modifiers/x.json". It expects a dot in the path, which isTargetedPolytone
		// guarantees for paths it accepts.
		return path.substring(0, path.lastIndexOf('.')) + ".json";
	}

	@Nullable
	private static Identifier fusionTarget(final Resource resource) {
		try (InputStream stream = resource.open()) {
			final JsonElement json = Json.parse(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
			// targets must be an array. Each entry is either an id string or an object with a
			// string "block", and the first one that parses wins.
			if (!(json instanceof final JsonObject object) || !(object.get("targets") instanceof final JsonArray targets)) return null;

			for (final JsonElement target : targets) {
				final String name = target.isJsonPrimitive()
					? target.getAsString()
					: target instanceof final JsonObject entry && entry.get("block") != null && entry.get("block").isJsonPrimitive()
					? entry.get("block").getAsString()
					: null;
				final Identifier id = name == null ? null : Identifier.tryParse(name);
				if (id != null) return id;
			}
		} catch (final IOException | RuntimeException exception) {
		}
		return null;
	}

	public static boolean isFusionModifier(final String path) {
		return path.startsWith(FUSION_MODIFIERS) && path.endsWith(".json");
	}

	public static boolean isFusionEntityModel(final String path) {
		return path.startsWith(FUSION_ENTITY_MODELS) && (path.endsWith(".jem") || path.endsWith(".json"));
	}

	// A modifier with no targets applies to nothing, entity modifiers also get an empty layers object.
	public static byte[] disabledFusion(final String path) {
		final boolean entities = path.startsWith(FUSION_MODIFIERS + "entities/");
		return (entities ? "{\"targets\":[],\"layers\":{}}" : "{\"targets\":[]}").getBytes(StandardCharsets.UTF_8);
	}

	static Map<Identifier, Resource> rules(final ResourceManager manager, final String folder, final String extension) {
		final Map<Identifier, Resource> rules = new LinkedHashMap<>();
		// For each identifier, the stack is scanned from its end, and the last resource not from
		// GeneratedPack becomes the rule. Identifiers found only in GeneratedPack are left out,
		// and the LinkedHashMap keeps the listing order.
		for (final Map.Entry<Identifier, List<Resource>> entry : Resources.listStacks(manager, folder, id -> id.getPath().endsWith(extension)).entrySet()) {
			final List<Resource> stack = entry.getValue();
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (GeneratedPack.isOurs(Packs.sourceId(stack.get(i)))) continue;

				rules.put(entry.getKey(), stack.get(i));
				break;
			}
		}
		return rules;
	}

	private void add(
		@Nullable
		final Identifier file,
		final FileClassifier.Classification object
	) {
		if (file == null) return;

		files.putIfAbsent(file.toString(), object);
		// The folder entry lets other files in the same folder, such as frames or textures not
		// named in the rule, inherit the object through objectOf.
		folders.putIfAbsent(file.getNamespace() + ":" + FileClassifier.parent(file.getPath()), object);
	}

	public FileClassifier.@Nullable Classification objectOf(final String namespace, final String path) {
		final FileClassifier.Classification own = files.get(namespace + ":" + path);
		// Files without an object of their own fall back to variants-cit prefixes, then to their rule folders.
		if (own == null && !prefixes.isEmpty()) {
			for (final Map.Entry<String, FileClassifier.Classification> prefix : prefixes.entrySet()) {
				if ((namespace + ":" + path).startsWith(prefix.getKey())) return prefix.getValue();
			}
		}

		final String root = ruleRoot(path);
		// Folder fallback applies only under the anim, cit and gui roots. Other files without an
		// exact or prefix match get null.
		if (own != null || root == null) return own;

		// The walk climbs from the file's parent. The root keeps its trailing slash, so the walk
		// ends before any folder shorter than that string, keeping lookups inside the rule tree.
		for (String folder = FileClassifier.parent(path); folder.length() >= root.length(); folder = FileClassifier.parent(folder)) {
			final FileClassifier.Classification object = folders.get(namespace + ":" + folder);
			if (object != null) return object;
		}
		return null;
	}

	@Nullable
	private static String ruleRoot(final String path) {
		// Anim roots are checked first, then cit, then the single gui root. The first prefix match
		// decides.
		for (final String root : ANIM_ROOTS) if (path.startsWith(root)) return root;
		for (final String root : CIT_ROOTS) if (path.startsWith(root)) return root;
		return path.startsWith(GUI_ROOT) ? GUI_ROOT : null;
	}

	public static boolean isAnimRule(final String path) {
		if (!path.endsWith(".properties")) return false;
		for (final String root : ANIM_ROOTS) if (path.startsWith(root)) return true;
		return false;
	}

	// Numbered sound files answer to the properties file of their unnumbered name.
	@Nullable
	public static String esfRule(final String path) {
		if (!path.startsWith("esf/") || !(path.endsWith(".properties") || path.endsWith(".json") || path.endsWith(".ogg"))) return null;

		final String stem = path.substring(0, path.lastIndexOf('.'));
		// Only digits at the very end of the stem are removed. For example,
		// "esf/zombie/ambient2.ogg" and "esf/zombie/ambient.json" both give
		// "esf/zombie/ambient.properties".
		return stem.replaceFirst("\\d+$", "") + ".properties";
	}

	// Maps each OptiGUI ini file and its replacement textures to the containers its sections name.
	private void readOptiGuiIni(final ResourceManager manager) {
		for (final Map.Entry<Identifier, Resource> entry : rules(manager, OPTIGUI_ROOT.substring(0, OPTIGUI_ROOT.length() - 1), ".ini").entrySet()) {
			final Identifier id = entry.getKey();
			// Only ini files in the optigui namespace count, even though listing covers every
			// namespace's gui folder.
			if (!id.getNamespace().equals(OPTIGUI_NAMESPACE)) continue;

			final String text;
			try (InputStream in = entry.getValue().open()) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (final IOException unreadable) {
				continue;
			}

			FileClassifier.Classification first = null;
			// Each container of a section claims the section's replacement texture and its folder.
			// A section without a replacement resolves to null, which add ignores, and the ini
			// file itself takes the first container's object.
			for (final IniSection section : iniSections(text)) {
				for (final String container : section.containers()) {
					final FileClassifier.Classification object = guiObject(container);
					if (first == null) first = object;
					add(resolve(id, section.values().get("replacement")), object);
				}
			}
			if (first != null) files.putIfAbsent(id.toString(), first);
		}
	}

	private static FileClassifier.Classification guiObject(final String container) {
		// Without a colon, indexOf gives -1 and the whole string is the name. For example,
		// "minecraft:chest" gives minecraft with "container/generic_54", and "mymod:press" gives
		// mymod with "container/press".
		final String name = container.substring(container.indexOf(':') + 1);
		// Container names without a namespace belong to minecraft.
		final String namespace = container.contains(":") ? container.substring(0, container.indexOf(':')) : "minecraft";
		return new FileClassifier.Classification(Category.GUI, "container/" + CONTAINER_TEXTURES.getOrDefault(name, name), namespace);
	}

	/**
	 * start is the index of the header line; end is the index of the next header, or the line
	 * count for the last section, and is exclusive.
	 */
	private record IniSection(List<String> containers, Map<String, String> values, int start, int end) {
	}

	// One shared parse, the reader keeps the replacements, the writer the lines of every section it lets through.
	private static List<IniSection> iniSections(final String text) {
		final List<IniSection> sections = new ArrayList<>();
		// The -1 limit keeps trailing empty lines, so indices match the line array that
		// withoutOptiGuiSections builds from the same text.
		final String[] lines = text.split("\\R", -1);
		List<String> containers = null;
		Map<String, String> values = null;
		int start = 0;

		// The loop runs one step past the last line with a "[" sentinel, so the final section is
		// flushed like the others. Lines before the first header are ignored because values is
		// still null.
		for (int i = 0; i <= lines.length; i++) {
			final String line = i < lines.length ? lines[i].trim() : "[";
			if (line.startsWith("[")) {
				if (containers != null) sections.add(new IniSection(containers, values, start, i));
				if (i == lines.length) return sections;

				containers = new ArrayList<>();
				// A missing closing bracket is tolerated. Containers are split on spaces and
				// commas, and parts starting with # are dropped. For example, "[minecraft:chest,
				// barrel]" gives minecraft:chest and barrel.
				for (final String part : line.substring(1, line.endsWith("]") ? line.length() - 1 : line.length()).split("[\\s,]+")) {
					if (!part.isBlank() && !part.startsWith("#")) containers.add(part);
				}
				values = new HashMap<>();
				start = i;
			} else if (values != null && !line.startsWith(";") && !line.startsWith("#")) {
				// '=' wins over ':' as the separator, so "replacement = minecraft:gui/x.png" keeps
				// the namespaced value whole. A separator at index 0 or none at all drops the
				// line, and a repeated key overwrites the earlier one.
				final int separator = line.indexOf('=') >= 0 ? line.indexOf('=') : line.indexOf(':');
				if (separator > 0) values.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			}
		}
		return sections;
	}

	public static boolean isOptiGuiIni(final Identifier file) {
		return file.getNamespace().equals(OPTIGUI_NAMESPACE) && file.getPath().startsWith(OPTIGUI_ROOT) && file.getPath().endsWith(".ini");
	}

	public static final String OPTIGUI_OFF = "; Texture Mixer: another pack was picked for some of these screens, their sections are removed";

	public static byte[] withoutOptiGuiSections(final byte[] ini, final String objectName) {
		final String text = new String(ini, StandardCharsets.UTF_8);
		final String[] lines = text.split("\\R", -1);
		final StringBuilder out = new StringBuilder();
		// The marker is added only when absent, so running this again on its own output does not
		// stack markers.
		if (!text.startsWith(OPTIGUI_OFF)) out.append(OPTIGUI_OFF).append('\n');

		final List<IniSection> sections = iniSections(text);
		int line = 0;
		for (final IniSection section : sections) {
			while (line < section.start()) out.append(lines[line++]).append('\n');

			// A container is dropped when guiObject gives it objectName. For example, with
			// "container/generic_54", "[chest furnace]" becomes "[furnace]", and "[chest barrel]"
			// loses the whole section, header through body.
			final List<String> kept = section.containers().stream().filter(container -> !guiObject(container).object().equals(objectName)).toList();
			if (!kept.isEmpty()) {
				// The rewritten header joins the kept names with single spaces, so commas and text
				// after the closing bracket are not kept.
				out.append('[').append(String.join(" ", kept)).append("]\n");
				line = section.start() + 1;
				while (line < section.end()) out.append(lines[line++]).append('\n');
			}
			// Every line is written with '\n', so CRLF input comes out with LF line ends.
			line = section.end();
		}
		// When sections exist, the last one ends at the line count and nothing is left over; only
		// a file without headers needs this copy.
		if (sections.isEmpty()) while (line < lines.length) out.append(lines[line++]).append('\n');
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static boolean isGuiRule(final String path) {
		return path.startsWith(GUI_ROOT) && path.endsWith(".properties");
	}

	public static boolean isCustomColor(final String path) {
		if (!path.startsWith("optifine/") && !path.startsWith("mcpatcher/")) return false;

		// Only color.properties or the colormap folder directly under an optifine/ or mcpatcher/
		// root match.
		final String rest = path.substring(path.indexOf('/') + 1);
		return rest.equals("color.properties") || rest.startsWith("colormap/");
	}

	public static String colormapStem(final String path) {
		final int dot = path.lastIndexOf('.');
		// The extension is stripped only when the dot is in the last segment. For example,
		// "optifine/colormap/swamp.grass.png" gives "optifine/colormap/swamp.grass".
		return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
	}

	public static byte[] disabledColormap(final String namespace, final String path) {
		// The source points to COLORMAP_OFF_TEXTURE in the same folder as the colormap, written
		// with its namespace.
		return ("# Texture Mixer: another pack was picked for custom colors, this colormap is turned off\nsource=" + namespace + ":" + FileClassifier.parent(path) + "/" + COLORMAP_OFF_TEXTURE + "\n").getBytes(StandardCharsets.UTF_8);
	}

	public static boolean isSkyRule(final String path) {
		return skyWorld(path) != null && path.endsWith(".properties");
	}

	@Nullable
	public static String skyWorld(final String path) {
		for (final String root : SKY_ROOTS) {
			if (!path.startsWith(root)) continue;

			final int slash = path.indexOf('/', root.length());
			// For example, "optifine/sky/world0/sky1.properties" gives "world0". A file directly
			// in the root has no further slash and gives null, as does an empty segment.
			return slash > root.length() ? path.substring(root.length(), slash) : null;
		}
		return null;
	}

	@Nullable
	static Identifier resolve(final Identifier rule, @Nullable final String value) {
		if (value == null || value.isBlank()) return null;

		String path = value.trim();
		String namespace = rule.getNamespace();
		final String folder = FileClassifier.parent(rule.getPath());

		// Examples for a rule in "minecraft:optifine/cit/a/": "assets/mymod/textures/q.png" gives
		// mymod:textures/q.png, "mymod:textures/q" gives mymod:textures/q.png, and "blade" gives
		// minecraft:optifine/cit/a/blade.png.
		if (path.startsWith("assets/")) {
			// The assets/<namespace>/<path> form.
			final String[] parts = path.split("/", 3);
			if (parts.length < 3) return null;

			namespace = parts[1];
			path = parts[2];
		} else if (path.contains(":")) {
			namespace = path.substring(0, path.indexOf(':'));
			path = path.substring(path.indexOf(':') + 1);
		}

		// A path with a slash but no ./ or ~/ is taken from the namespace root. ~/ always maps
		// under optifine/, including for mcpatcher rules.
		if (path.startsWith("./")) {
			path = folder + "/" + path.substring(2);
		} else if (path.startsWith("~/")) {
			path = "optifine/" + path.substring(2);
		} else if (!path.contains("/")) {
			path = folder + "/" + path;
		}
		// The .png is added only when the last segment has no dot.
		if (!path.substring(path.lastIndexOf('/') + 1).contains(".")) path = path + ".png";

		return Ids.tryBuild(namespace, path);
	}

	@Nullable
	private static Properties load(final Resource resource) {
		try (InputStream stream = resource.open()) {
			final Properties properties = new Properties();
			properties.load(new StringReader(new String(stream.readAllBytes(), StandardCharsets.UTF_8)));
			return properties;
		} catch (final IOException | IllegalArgumentException exception) {
			return null;
		}
	}
}
