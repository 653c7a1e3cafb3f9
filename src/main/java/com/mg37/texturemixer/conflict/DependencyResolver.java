/*
 * Collects, for each object picked from a conflict scan, the bytes a generated resource pack needs
 * so the picked pack's version of that object wins. build walks the picked pack's files
 * breadth-first, following references parsed from JSON, JEM and JPM files and reading the files
 * that can sit beside a texture. It then layers replacement bytes over other packs' copies through
 * inheritMetadata, disableOtherCtm, disableOtherRules and, when the pick is vanilla or brings its
 * own entity model, hideOtherPacks. All of these share one owned map keyed by pack-relative path,
 * while referenced files go to a separate dependencies map that owned overrides at the end.
 * firstOwnTexture and modelsWithParts reuse the same reference walk with different stopping and
 * filtering rules.
 */
package com.mg37.texturemixer.conflict;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.compat.Json;
import com.mg37.texturemixer.compat.Packs;
import com.mg37.texturemixer.util.Ids;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the files of a conflict pack: for every picked object the files of the chosen pack plus the files they reference, and replacements that switch off the other packs' copies.
 */
public final class DependencyResolver {
	/**
	 * Path prefixes that resolveEmfPath treats as already relative to the namespace root, so an
	 * EMF reference starting with one of them is not resolved against the folder of the file that
	 * references it.
	 */
	private static final String @NotNull[] ROOT_FOLDERS = {"textures/", "optifine/", "emf/", "etf/", "models/"};
	/** A {@code .properties} written over another pack's copy. */
	public static final byte @NotNull[] NEUTRAL_PROPERTIES = "models.1=1\n".getBytes(StandardCharsets.UTF_8);
	/** A jem that declares no models. */
	public static final byte @NotNull[] NEUTRAL_JEM = "{\"textureSize\":[64,32],\"models\":[]}".getBytes(StandardCharsets.UTF_8);
	/** A 1x1 transparent PNG. */
	private static final byte @NotNull[] TRANSPARENT_PNG = Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYGBgAAAABQABpfZFQAAAAABJRU5ErkJggg==");

	/**
	 * Only static helpers; no instances are made.
	 */
	private DependencyResolver() {
	}

	/** Returns pack-relative path to bytes, ready to write. */
	public static @NotNull Map<@NotNull String, byte @NotNull[]> build(
		@NotNull ConflictScanner.ConflictScanResult scan,
		@NotNull Map<@NotNull String, @NotNull String> selections,
		@NotNull Map<@NotNull String, @NotNull PackResources> packs
	) throws IOException {
		// owned holds the files the pick wins on plus every replacement, and a later put replaces
		// earlier bytes; dependencies holds files reached only by reference, where the first
		// writer wins through putIfAbsent. Both keep insertion order for the returned map.
		Map<@NotNull String, byte @NotNull[]> owned = new LinkedHashMap<>();
		Map<@NotNull String, byte @NotNull[]> dependencies = new LinkedHashMap<>();

		// Copying into a TreeMap processes selections in sorted key order, so when two selections
		// write the same path the outcome does not depend on the caller's map order.
		for (var selection : new TreeMap<>(selections).entrySet()) {
			var conflict = scan.get(selection.getKey());
			var pack = packs.get(selection.getValue());
			// Selections whose object is unknown to the scan, whose pack is not loaded, or whose
			// conflict reports itself locked produce no files.
			if (conflict == null || pack == null || conflict.isLocked(scan)) {
				continue;
			}

			// The queue is seeded with the pick's own files for this object; seen stops revisits
			// and reference cycles, owns marks the seed files as the only ones that land in owned,
			// and missing collects referenced files the pack lacks.
			var queue = new ArrayDeque<Identifier>(conflict.files(selection.getValue()));
			var seen = new HashSet<>(queue);
			var owns = new HashSet<>(queue);
			var missing = new ArrayList<Identifier>();

			while (!queue.isEmpty()) {
				Identifier id = queue.poll();
				byte @Nullable[] bytes = read(pack, id);
				// An unreadable seed file is skipped without being recorded; only referenced files
				// absent from the pack count as missing, which drives the helper choice and the
				// log below.
				if (bytes == null) {
					if (!owns.contains(id)) {
						missing.add(id);
					}
					continue;
				}

				String outPath = packPath(id);
				// A seed such as the pick's entity texture overwrites any earlier entry in owned,
				// while a referenced parent model goes to dependencies, where a second selection
				// referencing the same path does not replace it.
				if (owns.contains(id)) {
					owned.put(outPath, bytes);
				} else {
					dependencies.putIfAbsent(outPath, bytes);
				}

				for (Identifier ref : references(id, bytes)) {
					if (seen.add(ref)) {
						queue.add(ref);
					}
				}

				// Companions are read directly and never queued, so references inside them are not
				// followed; they follow their texture into owned or dependencies. Marking them
				// seen also keeps a later reference to the same file from queueing it again.
				for (Identifier companion : companions(id)) {
					if (seen.add(companion)) {
						var bytesCompanion = read(pack, companion);
						if (bytesCompanion != null) {
							(owns.contains(id) ? owned : dependencies).putIfAbsent(packPath(companion), bytesCompanion);
						}
					}
				}
			}

			// With vanilla picked, every source's entity .jem, entity .properties and Fusion
			// entity model for this object is replaced by a neutral or disabled body, so no pack's
			// custom model applies.
			if ("vanilla".equals(selection.getValue())) {
				for (var source : conflict.sources()) {
					for (Identifier file : conflict.files(source)) {
						String path = file.getPath();
						boolean isEntityModel = path.startsWith("emf/cem/") || path.startsWith("optifine/cem/");
						if (isEntityModel && path.endsWith(".jem")) {
							owned.put(packPath(file), NEUTRAL_JEM);
						} else if (isEntityModel && path.endsWith(".properties")) {
							owned.put(packPath(file), NEUTRAL_PROPERTIES);
						} else if (PackRules.isFusionEntityModel(path)) {
							owned.put(packPath(file), PackRules.DISABLED_FUSION_MODEL);
						}
					}
				}
			}

			// The order matters: inheritMetadata and disableOtherCtm skip paths already in owned,
			// disableOtherRules mostly does too, and hideOtherPacks runs last, so it only covers
			// paths nothing earlier has written.
			inheritMetadata(conflict, selection.getValue(), packs, owned);
			disableOtherCtm(conflict, selection.getValue(), packs, owned);
			disableOtherRules(scan, conflict, selection.getValue(), packs, owned);

			// With vanilla or a pick that brings its own model, the other packs' parts are hidden; packs that hold a missing referenced file are kept as helpers.
			if ("vanilla".equals(selection.getValue()) || hasOwnModel(conflict.files(selection.getValue()))) {
				// A helper is another source holding a file the pick references but lacks; for
				// example, if the pick's model names a texture only pack B has, B is not hidden,
				// so the normal pack order can still supply that texture.
				var helpers = new HashSet<@NotNull String>();
				for (Identifier miss : missing) {
					for (var source : conflict.sources()) {
						if (!source.equals(selection.getValue()) && conflict.files(source).contains(miss)) {
							helpers.add(source);
						}
					}
				}
				hideOtherPacks(conflict, selection.getValue(), helpers, packs.get("vanilla"), owned);
			}

			// At most five missing ids are printed; for example, seven missing files log the count
			// 7, the first five ids, then " ...".
			if (!missing.isEmpty()) {
				TextureMixer.LOGGER.info(
					"{} for {}: {} referenced file(s) are not in this pack, using the normal pack order instead: {}{}",
					selection.getValue(), selection.getKey(), missing.size(),
					missing.subList(0, Math.min(5, missing.size())),
					missing.size() > 5 ? " ..." : "");
			}
		}

		// Starting from dependencies and putting owned on top lets an owned body replace a
		// dependency at the same path while keeping the dependency's position in the order.
		Map<@NotNull String, byte @NotNull[]> result = new LinkedHashMap<>(dependencies);
		result.putAll(owned);
		return result;
	}

	/** The first texture reached from {@code files} by following references, looking at no more than 64 files. */
	public static @Nullable Identifier firstOwnTexture(@NotNull PackResources pack, @NotNull List<@NotNull Identifier> files) {
		var queue = new ArrayDeque<Identifier>(files);
		var seen = new HashSet<>(queue);
		// The budget counts every polled file, including unreadable ones, so at most 64 files are
		// examined. A read error skips that file instead of failing the search, and companions are
		// not followed.
		int budget = 64;
		while (!queue.isEmpty() && budget-- > 0) {
			Identifier id = queue.poll();
			byte @Nullable[] bytes;
			try {
				bytes = read(pack, id);
			} catch (IOException e) {
				continue;
			}
			if (bytes == null) {
				continue;
			}
			// The search is breadth-first. For files [model.json, tex.png], model.json is polled
			// first, its references are queued behind tex.png, and tex.png is returned next.
			if (id.getPath().endsWith(".png")) {
				return id;
			}
			for (Identifier ref : references(id, bytes)) {
				if (seen.add(ref)) {
					queue.add(ref);
				}
			}
		}
		return null;
	}

	/**
	 * Disables the other packs' CTM rules for this object: overlay rules always, the others only when the pick has no CTM rule of its own.
	 */
	private static void disableOtherCtm(@NotNull ConflictScanner.ConflictObject conflict, @NotNull String pick, @NotNull Map<@NotNull String, @NotNull PackResources> packs, @NotNull Map<@NotNull String, byte @NotNull[]> owned) {
		// When the pick has a CTM rule of its own, the other packs' non-overlay rules are left in
		// place and only their overlay rules are disabled.
		boolean pickHasCtm = conflict.files(pick).stream().anyMatch(file -> isCtmRule(file.getPath()));

		for (var source : conflict.sources()) {
			if (source.equals(pick)) {
				continue;
			}

			var overlayFolders = new HashSet<@NotNull String>();
			for (Identifier file : conflict.files(source)) {
				// Rules already in owned, whether supplied by the pick or replaced earlier, are
				// neither read nor recorded as overlay folders.
				if (!isCtmRule(file.getPath()) || owned.containsKey(packPath(file))) {
					continue;
				}
				byte @Nullable[] original;
				try {
					// A missing pack or a failed read leaves original null, and the rule is
					// skipped.
					original = packs.get(source) == null ? null : read(packs.get(source), file);
				} catch (IOException e) {
					original = null;
				}
				if (original == null) {
					continue;
				}

				boolean overlay = CtmRules.isOverlay(original);
				if (overlay) {
					// Folders are keyed as namespace:parent, so equal folder paths in different
					// namespaces stay apart.
					overlayFolders.add(file.getNamespace() + ":" + FileClassifier.parent(file.getPath()));
				}
				if (pickHasCtm && !overlay) {
					continue;
				}
				// The replacement is derived from the rule's own bytes by CtmRules.disabling.
				owned.put(packPath(file), CtmRules.disabling(original));
			}

			// Textures in the folders of the other pack's overlay rules are blanked.
			for (Identifier file : conflict.files(source)) {
				String path = file.getPath();
				// Only PNGs under the CTM root that share a namespace and folder with an overlay
				// rule of the same source, and that are not already owned, are blanked.
				if (path.startsWith(CtmRules.ROOT) && path.endsWith(".png")
					&& !owned.containsKey(packPath(file))
					&& overlayFolders.contains(file.getNamespace() + ":" + FileClassifier.parent(path))) {
					owned.put(packPath(file), TRANSPARENT_PNG);
				}
			}
		}
	}

	/**
	 * Switches off the other packs' mod rules for this object (GUIs, animations, CIT, skies, colormaps and the like).
	 */
	private static void disableOtherRules(@NotNull ConflictScanner.ConflictScanResult scan, @NotNull ConflictScanner.ConflictObject conflict, @NotNull String pick, @NotNull Map<@NotNull String, @NotNull PackResources> packs, @NotNull Map<@NotNull String, byte @NotNull[]> owned) {
		// Folders targeted by the pick's VCIT modules; further down, matching files from other
		// non-built-in packs are given cover content.
		var variantFolders = vcitFolders(conflict, pick, packs.get(pick));
		for (var source : conflict.sources()) {
			if (source.equals(pick)) {
				continue;
			}
			for (Identifier file : conflict.files(source)) {
				String path = file.getPath();
				String outPath = packPath(file);
				// This branch is checked before the owned test, so an OptiGUI ini can be rewritten
				// even when its path is already in owned.
				if (PackRules.isOptiGuiIni(file)) {
					// This object's sections are removed; an ini that was already rewritten is rewritten again.
					var body = owned.get(outPath);
					// The source's copy is read only when nothing is owned at this path and the
					// pick does not itself contain the file; otherwise body is the owned bytes or
					// null.
					if (body == null && !conflict.files(pick).contains(file) && packs.get(source) != null) {
						try {
							body = read(packs.get(source), file);
						} catch (IOException e) {
							body = null;
						}
					}
					// An owned ini is rewritten only if it already starts with
					// PackRules.OPTIGUI_OFF, so rewrites for several objects accumulate on one
					// file, while an owned ini without that marker, such as the pick's own copy,
					// is left alone.
					if (body != null && (!owned.containsKey(outPath)
						|| new String(body, StandardCharsets.UTF_8).startsWith(PackRules.OPTIGUI_OFF))) {
						owned.put(outPath, PackRules.withoutOptiGuiSections(body, conflict.name()));
					}
				} else if (owned.containsKey(outPath)) {
					// Already replaced.
				} else if (PackRules.isAnimRule(path)) {
					// Every animation rule also writes the same transparent image under this mod's
					// namespace at textures/misc/animation_off.png.
					owned.put(outPath, PackRules.DISABLED_ANIM);
					owned.put(packPath(TextureMixer.id("textures/misc/animation_off.png")), TRANSPARENT_PNG);
				} else if (PackRules.esfRule(path) != null) {
					// The rule path is disabled only when no pick file in the same namespace maps
					// to that same rule; putIfAbsent keeps any entry already owned for it.
					String loser = PackRules.esfRule(path);
					boolean won = conflict.files(pick).stream().anyMatch(p -> p.getNamespace().equals(file.getNamespace()) && loser.equals(PackRules.esfRule(p.getPath())));
					if (!won) {
						owned.putIfAbsent(packPath(Ids.of(file.getNamespace(), loser)), PackRules.DISABLED_ESF);
					}
				} else if (PackRules.isGuiRule(path)) {
					owned.put(outPath, PackRules.DISABLED_GUI);
				} else if (PackRules.isCitRule(path)) {
					owned.put(outPath, PackRules.DISABLED_CIT);
				} else if (PackRules.isFusionModifier(path)) {
					owned.put(outPath, PackRules.disabledFusion(path));
				} else if (PackRules.isSky(path)) {
					owned.put(outPath, PackRules.DISABLED_NUIT);
				} else if (path.startsWith(PackRules.ATHENA) && path.endsWith(".json")) {
					owned.put(outPath, PackRules.DISABLED_ATHENA);
				} else if (path.equals(PackRules.PUZZLE_BACKGROUND)) {
					owned.put(outPath, TRANSPARENT_PNG);
				} else if (PackRules.isBetterGrassState(path) && !isBuiltIn(scan, source)) {
					owned.put(outPath, builtInCopy(scan, conflict, file, packs, PackRules.DISABLED_BETTERGRASS));
				} else if (PackRules.isVcitModule(path)) {
					var disabled = disabledVcitModule(packs.get(source), file);
					// A module that is missing or does not parse as a JSON object is left as it
					// is.
					if (disabled != null) {
						owned.put(outPath, disabled);
					}
				} else if (!isBuiltIn(scan, source)
					&& variantFolders.stream().anyMatch(folder -> (file.getNamespace() + ":" + path).startsWith(folder))) {
					byte @Nullable[] cover = vcitCover(conflict, path, packs.get(pick), packs.get("vanilla"));
					if (cover != null) {
						owned.put(outPath, cover);
					}
				} else if (PackRules.isTargetedPolytone(path)) {
					var json = Ids.of(file.getNamespace(), PackRules.polytoneJson(path));
					var png = PackRules.polytoneJson(path).replaceFirst("\\.json$", ".png");
					// The pick wins when it has the derived polytone JSON or the PNG of the same
					// name in this namespace; otherwise that JSON is disabled unless it is already
					// owned.
					boolean won = conflict.files(pick).stream().anyMatch(p -> p.getNamespace().equals(file.getNamespace()) && (p.getPath().equals(json.getPath()) || p.getPath().equals(png)));
					if (!won) {
						owned.putIfAbsent(packPath(json), PackRules.DISABLED_POLYTONE);
					}
				} else if (path.endsWith(".moremcmeta")) {
					owned.put(outPath, PackRules.EMPTY_MOREMCMETA);
				} else if (PackRules.isCustomColor(path)) {
					// color.properties is always disabled; for a colormap PNG or properties file,
					// the decision is written to the stem's .properties path, and putIfAbsent
					// keeps the first decision for that stem.
					if (path.endsWith("/color.properties")) {
						owned.put(outPath, PackRules.DISABLED_COLOR_PROPERTIES);
					} else if (path.endsWith(".png") || path.endsWith(".properties")) {
						// The colormap's properties are reset to default when the pick has the map, disabled otherwise.
						var stem = PackRules.colormapStem(path);
						// The pick counts as having the map only when it holds stem + ".png" in
						// the same namespace.
						boolean won = conflict.files(pick).stream().anyMatch(p -> p.getNamespace().equals(file.getNamespace()) && p.getPath().equals(stem + ".png"));
						owned.putIfAbsent(packPath(Ids.of(file.getNamespace(), stem + ".properties")), won ? PackRules.DEFAULT_COLORMAP : PackRules.disabledColormap(file.getNamespace(), path));
					}
				} else if (PackRules.isSkyRule(path)) {
					// Besides the disabled rule, a transparent texture named SKY_OFF_TEXTURE is
					// written in the rule's folder.
					owned.put(outPath, PackRules.DISABLED_SKY);
					owned.put(packPath(Ids.of(file.getNamespace(), FileClassifier.parent(path) + "/" + PackRules.SKY_OFF_TEXTURE)), TRANSPARENT_PNG);
				}
			}
		}
	}

	/** Gives the pick's textures the {@code .mcmeta} of the topmost pack above the pick that has one, unless that one is Fusion metadata. */
	private static void inheritMetadata(@NotNull ConflictScanner.ConflictObject conflict, @NotNull String pick, @NotNull Map<@NotNull String, @NotNull PackResources> packs, @NotNull Map<@NotNull String, byte @NotNull[]> owned) throws IOException {
		List<String> sources = conflict.sources();
		// Sources are searched from the last index down to just above the pick, with a higher
		// index standing for a higher pack. If the pick is absent, indexOf gives -1 and every
		// source is searched.
		int pickIndex = sources.indexOf(pick);
		for (Identifier file : conflict.files(pick)) {
			if (!file.getPath().endsWith(".png")) {
				continue;
			}
			Identifier mcmeta = Ids.tryBuild(file.getNamespace(), file.getPath() + ".mcmeta");
			// An mcmeta that cannot form a valid id, or one already owned (for example the pick's
			// own copy added as a companion), is skipped.
			if (mcmeta == null || owned.containsKey(packPath(mcmeta))) {
				continue;
			}
			for (int index = sources.size() - 1; index > pickIndex; index--) {
				var above = packs.get(sources.get(index));
				// read may throw IOException here, and it propagates out of build instead of being
				// skipped.
				var body = above != null && conflict.files(sources.get(index)).contains(mcmeta) ? read(above, mcmeta) : null;
				// With sources [A, pick, B, C], a Fusion mcmeta in C ends the search with nothing
				// copied; a plain one in C is copied; if only B has one, B's is copied.
				if (body != null && isFusionMetadata(body)) {
					break;
				}
				if (body != null) {
					owned.put(packPath(mcmeta), body);
					break;
				}
			}
		}
	}

	/**
	 * The file from the topmost built-in pack that has it, else {@code fallback}.
	 */
	private static byte @NotNull[] builtInCopy(@NotNull ConflictScanner.ConflictScanResult scan, @NotNull ConflictScanner.ConflictObject conflict, @NotNull Identifier file, @NotNull Map<@NotNull String, @NotNull PackResources> packs, byte @NotNull[] fallback) {
		var sources = conflict.sources();
		// Built-in sources are searched from the top down; a failed read falls through to the next
		// pack.
		for (int index = sources.size() - 1; index >= 0; index--) {
			String source = sources.get(index);
			if (!isBuiltIn(scan, source) || !conflict.files(source).contains(file) || packs.get(source) == null) {
				continue;
			}
			try {
				var body = read(packs.get(source), file);
				if (body != null) {
					return body;
				}
			} catch (IOException e) {
			}
		}
		return fallback;
	}

	private static boolean isBuiltIn(@NotNull ConflictScanner.ConflictScanResult scan, @NotNull String packId) {
		// A pack id the scan does not know counts as not built-in.
		var pack = scan.pack(packId);
		return pack != null && pack.builtIn();
	}

	/**
	 * The folders the pick's VCIT modules point at, as {@code namespace:library + prefix}.
	 */
	private static @NotNull Set<@NotNull String> vcitFolders(@NotNull ConflictScanner.ConflictObject conflict, @NotNull String pick, @Nullable PackResources pack) {
		var folders = new HashSet<@NotNull String>();
		if (pack == null) {
			return folders;
		}
		for (Identifier file : conflict.files(pick)) {
			if (!PackRules.isVcitModule(file.getPath())) {
				continue;
			}
			try {
				var body = read(pack, file);
				// A module that fails to read or parse is skipped without affecting the others;
				// each prefix adds one folder per entry in PackRules.VCIT_LIBRARIES.
				var prefix = body != null && Json.parse(new String(body, StandardCharsets.UTF_8)) instanceof JsonObject json
					? PackRules.vcitPrefix(json) : null;
				if (prefix != null) {
					for (String library : PackRules.VCIT_LIBRARIES) {
						folders.add(file.getNamespace() + ":" + library + prefix);
					}
				}
			} catch (IOException | RuntimeException e) {
			}
		}
		return folders;
	}

	/** The module with its item trigger shut off, {@code null} when the file is missing or does not parse as an object. */
	private static byte @Nullable[] disabledVcitModule(@Nullable PackResources pack, @NotNull Identifier file) {
		try {
			var body = pack == null ? null : read(pack, file);
			if (body == null || !(Json.parse(new String(body, StandardCharsets.UTF_8)) instanceof JsonObject json)) {
				return null;
			}
			// The "item" key is dropped and "items" becomes an empty array, replacing any existing
			// value; all other keys are kept, and the object is written back as compact JSON.
			json.remove("item");
			json.add("items", new JsonArray());
			return json.toString().getBytes(StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * A stand-in for another pack's VCIT file that shows the object's plain item.
	 */
	private static byte @Nullable[] vcitCover(@NotNull ConflictScanner.ConflictObject conflict, @NotNull String path, @Nullable PackResources pick, @Nullable PackResources vanilla) {
		// For namespace minecraft and name stick, the model id is minecraft:item/stick.
		var model = conflict.namespace() + ":item/" + conflict.name();
		// A PNG cover is the item's texture from the pick, then from vanilla, then a transparent
		// image; model and item JSONs point at the plain model; any other path gives null, so the
		// caller leaves that file alone.
		if (path.endsWith(".png")) {
			var texture = Ids.tryBuild(conflict.namespace(), "textures/item/" + conflict.name() + ".png");
			for (var source : new PackResources[] {pick, vanilla}) {
				try {
					var body = source == null || texture == null ? null : read(source, texture);
					if (body != null) {
						return body;
					}
				} catch (IOException e) {
				}
			}
			return TRANSPARENT_PNG;
		}
		if (path.startsWith("models/") && path.endsWith(".json")) {
			return ("{\"parent\":\"" + model + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		if (path.startsWith("items/") && path.endsWith(".json")) {
			return ("{\"model\":{\"type\":\"minecraft:model\",\"model\":\"" + model + "\"}}").getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	/** Whether the metadata is a JSON object with a {@code fusion} section. */
	private static boolean isFusionMetadata(byte @NotNull[] body) {
		try {
			// Any content that is not a JSON object, or that fails to parse, counts as non-Fusion.
			return Json.parse(new String(body, StandardCharsets.UTF_8)) instanceof JsonObject json && json.has("fusion");
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean isCtmRule(@NotNull String path) {
		return path.startsWith(CtmRules.ROOT) && path.endsWith(".properties");
	}

	/** Whether the files include an entity model: a {@code .jem} or a Fusion entity model. */
	public static boolean hasOwnModel(@NotNull List<@NotNull Identifier> files) {
		// Because && binds tighter than ||, this reads as a .jem under a cem folder, or any Fusion
		// entity model; entity .properties files do not count.
		return files.stream().map(Identifier::getPath).anyMatch(path -> (path.startsWith("emf/cem/")
			|| path.startsWith("optifine/cem/")) && path.endsWith(".jem")
			|| PackRules.isFusionEntityModel(path));
	}

	/**
	 * Covers the files of packs other than the pick and the helpers: model properties become neutral, Fusion entity models are disabled, and textures get vanilla's copy or, for entity textures without one, a transparent image.
	 */
	public static void hideOtherPacks(@NotNull ConflictScanner.ConflictObject conflict, @NotNull String pick, @NotNull Set<@NotNull String> helpers, @Nullable PackResources vanilla, @NotNull Map<@NotNull String, byte @NotNull[]> owned) {
		// Files of the pick and the helpers are collected by id, so another pack's copy at any of
		// those ids is left untouched; owned is checked by path.
		Set<Identifier> picked = new HashSet<>(conflict.files(pick));
		for (var helper : helpers) {
			picked.addAll(conflict.files(helper));
		}

		for (var source : conflict.sources()) {
			if (source.equals(pick) || helpers.contains(source)) {
				continue;
			}
			for (Identifier file : conflict.files(source)) {
				String outPath = packPath(file);
				if (picked.contains(file) || owned.containsKey(outPath)) {
					continue;
				}

				String path = file.getPath();
				boolean isEntityModel = path.startsWith("emf/cem/") || path.startsWith("optifine/cem/");
				if (isEntityModel && path.endsWith(".properties")) {
					owned.put(outPath, NEUTRAL_PROPERTIES);
					continue;
				}
				if (PackRules.isFusionEntityModel(path)) {
					owned.put(outPath, PackRules.DISABLED_FUSION_MODEL);
					continue;
				}
				// Files that are neither entity properties, Fusion models nor PNGs keep their
				// original content.
				if (!path.endsWith(".png")) {
					continue;
				}

				byte @Nullable[] original = null;
				try {
					original = vanilla == null ? null : read(vanilla, file);
				} catch (IOException ignored) {
				}
				// Vanilla's copy restores the base texture; entity textures with no vanilla copy
				// become transparent, and any other texture without one is left as it is.
				if (original != null) {
					owned.put(outPath, original);
				} else if (path.startsWith("textures/entity/")) {
					owned.put(outPath, TRANSPARENT_PNG);
				}
			}
		}
	}

	/**
	 * The model files and the {@code .jem}/{@code .jpm} files they reference, as pack path to bytes.
	 */
	public static @NotNull Map<@NotNull String, byte @NotNull[]> modelsWithParts(@NotNull PackResources pack, @NotNull List<@NotNull Identifier> modelFiles) {
		// Unlike build, no companions are read, and only .jem and .jpm references are followed, so
		// a JSON model's parent is not added. Read errors skip the file.
		Map<@NotNull String, byte @NotNull[]> files = new LinkedHashMap<>();
		Deque<Identifier> queue = new ArrayDeque<>(modelFiles);
		Set<Identifier> seen = new HashSet<>(queue);
		while (!queue.isEmpty()) {
			Identifier id = queue.poll();
			byte @Nullable[] bytes;
			try {
				bytes = read(pack, id);
			} catch (IOException e) {
				continue;
			}
			if (bytes == null) {
				continue;
			}
			files.put(packPath(id), bytes);

			for (Identifier ref : references(id, bytes)) {
				String path = ref.getPath();
				if (!path.endsWith(".jem") && !path.endsWith(".jpm")) {
					continue;
				}
				if (seen.add(ref)) {
					queue.add(ref);
				}
			}
		}
		return files;
	}

	public static @NotNull String packPath(@NotNull Identifier id) {
		// For example, minecraft:textures/block/stone.png becomes
		// assets/minecraft/textures/block/stone.png.
		return "assets/" + id.getNamespace() + "/" + id.getPath();
	}

	/**
	 * Returns null when the pack has no such resource; the stream is closed after reading, and
	 * read errors propagate to the caller.
	 */
	private static byte @Nullable[] read(@NotNull PackResources pack, @NotNull Identifier id) throws IOException {
		IoSupplier<InputStream> supplier = Packs.resource(pack, id);
		if (supplier == null) {
			return null;
		}
		try (var stream = supplier.get()) {
			return stream.readAllBytes();
		}
	}

	/** Files that may sit beside a texture: metadata, emissive and enchant layers, and properties. */
	static @NotNull List<@NotNull Identifier> companions(@NotNull Identifier id) {
		String path = id.getPath();
		if (!path.endsWith(".png")) {
			return List.of();
		}
		// For textures/entity/cow.png the candidates are cow.png.mcmeta, cow.png.moremcmeta,
		// cow_e.png, cow_e.png.mcmeta, cow_enchant.png and cow.properties in the same folder;
		// candidates that cannot form a valid id are dropped.
		String stem = path.substring(0, path.length() - ".png".length());
		List<Identifier> found = new ArrayList<>();
		for (String candidate : new String[]{
			path + ".mcmeta", path + ".moremcmeta",
			stem + "_e.png", stem + "_e.png.mcmeta", stem + "_enchant.png",
			stem + ".properties"
		}) {
			var companion = Ids.tryBuild(id.getNamespace(), candidate);
			if (companion != null) {
				found.add(companion);
			}
		}
		return found;
	}

	/** Files referenced from a {@code .json}, {@code .jem} or {@code .jpm} file. */
	static @NotNull List<@NotNull Identifier> references(@NotNull Identifier id, byte @NotNull[] bytes) {
		String path = id.getPath();
		boolean emf = path.endsWith(".jem") || path.endsWith(".jpm");
		// Other file types, and content that fails to parse, yield no references.
		if (!path.endsWith(".json") && !emf) {
			return List.of();
		}

		JsonElement tree;
		try {
			tree = Json.parse(new String(bytes, StandardCharsets.UTF_8));
		} catch (RuntimeException ignored) {
			return List.of();
		}
		List<Identifier> found = new ArrayList<>();

		// ctm_textures is read for every parsed file type before the type-specific branches, with
		// each string value inside it taken as a texture reference.
		if (tree instanceof JsonObject root && root.get("ctm_textures") instanceof JsonObject ctm) {
			collectStrings(ctm, (key, value) -> addIfValid(found, textureFile(value)));
		}

		if (emf) {
			collectStrings(tree, (key, value) -> {
				// The texture, model and jpm keys are matched at any depth in the EMF tree.
				if (key.equals("texture") || key.equals("model") || key.equals("jpm")) {
					addIfValid(found, resolveEmfPath(id, value));
				}
			});
		} else if (path.startsWith("models/") && tree instanceof JsonObject model) {
			// A parent like block/cube becomes models/block/cube.json; texture values may be
			// strings or objects with a sprite, and every model key under overrides is followed.
			if (model.get("parent") instanceof JsonPrimitive parent) {
				addIfValid(found, modelFile(parent.getAsString()));
			}
			if (model.get("textures") instanceof JsonObject textures) {
				for (var texture : textures.entrySet()) {
					String value = null;
					if (texture.getValue() instanceof JsonPrimitive primitive) {
						value = primitive.getAsString();
					} else if (texture.getValue() instanceof JsonObject object && object.get("sprite") instanceof JsonPrimitive sprite) {
						value = sprite.getAsString();
					}
					addIfValid(found, textureFile(value));
				}
			}
			collectStrings(model.get("overrides"), (key, value) -> {
				if (key.equals("model")) {
					addIfValid(found, modelFile(value));
				}
			});
		} else if (path.startsWith("polytone/") && path.endsWith(".json")) {
			collectStrings(tree, (key, value) -> {
				// Each colormap name yields both a PNG and a JSON under polytone/colormaps/.
				Identifier map = key.equals("colormap") || key.equals("colormaps") ? Identifier.tryParse(value) : null;
				if (map != null) {
					addIfValid(found, Ids.tryBuild(map.getNamespace(), "polytone/colormaps/" + map.getPath() + ".png"));
					addIfValid(found, Ids.tryBuild(map.getNamespace(), "polytone/colormaps/" + map.getPath() + ".json"));
				}
			});
		} else if (path.startsWith("bettergrass/") && path.endsWith(".json")) {
			collectStrings(tree, (key, value) -> {
				Identifier ref = Identifier.tryParse(value);
				// A data value points at a JSON file; any other parseable string containing a
				// slash is taken as a texture, so minecraft:block/grass_block_top gives
				// textures/block/grass_block_top.png.
				if (ref != null && key.equals("data")) {
					addIfValid(found, Ids.tryBuild(ref.getNamespace(), ref.getPath() + ".json"));
				} else if (ref != null && value.contains("/")) {
					addIfValid(found, textureFile(value));
				}
			});
		} else if (PackRules.isSky(path)) {
			collectStrings(tree, (key, value) -> {
				// Sky strings ending in .png are parsed as full ids with no folder prefix added.
				if (value.endsWith(".png")) {
					addIfValid(found, Identifier.tryParse(value));
				}
			});
		} else if (PackRules.isFusionModifier(path)) {
			collectStrings(tree, (key, value) -> {
				if (key.equals("model") || key.equals("default_model") || key.equals("models")
					|| key.equals("append_models") || key.equals("default_model_overrides") || key.equals("append")) {
					addIfValid(found, modelFile(value));
				}
			});
		} else if (path.startsWith("blockstates/") || path.startsWith("items/")) {
			collectStrings(tree, (key, value) -> {
				if (key.equals("model") || key.equals("base")) {
					addIfValid(found, modelFile(value));
				}
			});
		} else if (path.startsWith("particles/") && tree instanceof JsonObject particle && particle.get("textures") instanceof JsonArray textures) {
			for (JsonElement texture : textures) {
				if (texture instanceof JsonPrimitive primitive) {
					Identifier textureId = Identifier.tryParse(primitive.getAsString());
					if (textureId != null) {
						addIfValid(found, Ids.tryBuild(textureId.getNamespace(), "textures/particle/" + textureId.getPath() + ".png"));
					}
				}
			}
		} else if (path.startsWith("equipment/") && tree instanceof JsonObject equipment && equipment.get("layers") instanceof JsonObject layers) {
			for (var layer : layers.entrySet()) {
				collectStrings(layer.getValue(), (key, value) -> {
					if (key.equals("texture")) {
						Identifier texture = Identifier.tryParse(value);
						if (texture != null) {
							// The layer key becomes a folder, so layer humanoid with texture
							// minecraft:iron gives textures/entity/equipment/humanoid/iron.png.
							addIfValid(found, Ids.tryBuild(texture.getNamespace(), "textures/entity/equipment/" + layer.getKey() + "/" + texture.getPath() + ".png"));
						}
					}
				});
			}
		}
		return found;
	}

	private static void collectStrings(@Nullable JsonElement element, @NotNull StringVisitor visitor) {
		collectStrings(element, "", visitor);
	}

	/**
	 * Array elements are visited with the key of the field holding the array, so
	 * "models":["a","b"] visits (models, a) and (models, b); the root key is empty, and non-string
	 * primitives are ignored.
	 */
	private static void collectStrings(@Nullable JsonElement element, @NotNull String key, @NotNull StringVisitor visitor) {
		if (element == null || element.isJsonNull()) {
			return;
		}
		if (element instanceof JsonObject object) {
			for (var entry : object.entrySet()) {
				collectStrings(entry.getValue(), entry.getKey(), visitor);
			}
		} else if (element instanceof JsonArray array) {
			for (JsonElement child : array) {
				collectStrings(child, key, visitor);
			}
		} else if (element instanceof JsonPrimitive primitive && primitive.isString()) {
			visitor.visit(key, primitive.getAsString());
		}
	}

	private static @Nullable Identifier modelFile(@Nullable String id) {
		// builtin/ models have no file behind them and give null.
		if (id == null || id.startsWith("builtin/") || id.startsWith("minecraft:builtin/")) {
			return null;
		}
		Identifier parsed = Identifier.tryParse(id);
		return parsed == null ? null : Ids.tryBuild(parsed.getNamespace(), "models/" + parsed.getPath() + ".json");
	}

	private static @Nullable Identifier textureFile(@Nullable String ref) {
		// "#name" points at another texture variable, not a file
		if (ref == null || ref.startsWith("#")) {
			return null;
		}
		Identifier parsed = Identifier.tryParse(ref);
		return parsed == null ? null : Ids.tryBuild(parsed.getNamespace(), "textures/" + parsed.getPath() + ".png");
	}

	private static @Nullable Identifier resolveEmfPath(@NotNull Identifier from, @NotNull String value) {
		if (value.isBlank()) {
			return null;
		}
		// A value with no dot anywhere gets .png appended; one with a colon is parsed as a full
		// id; otherwise it resolves against the folder of the referencing file, so cow in
		// emf/cem/cow.jem becomes emf/cem/cow.png.
		String path = value.contains(".") ? value : value + ".png";
		if (path.contains(":")) {
			return Identifier.tryParse(path);
		}
		for (String root : ROOT_FOLDERS) {
			if (path.startsWith(root)) {
				return Ids.tryBuild(from.getNamespace(), path);
			}
		}
		// For a path with no slash, lastIndexOf gives -1, so the folder is empty and the value
		// resolves from the namespace root.
		String folder = from.getPath().substring(0, from.getPath().lastIndexOf('/') + 1);
		return Ids.tryBuild(from.getNamespace(), folder + path);
	}

	private static void addIfValid(@NotNull List<@NotNull Identifier> list, @Nullable Identifier id) {
		if (id != null) {
			list.add(id);
		}
	}

	/**
	 * Callback used by collectStrings, receiving each string value together with the key it was
	 * found under.
	 */
	private interface StringVisitor {
		void visit(@NotNull String key, @NotNull String value);
	}
}
