package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.api.TextureMixerApi;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.conflict.CtmRules;
import com.mg37.texturemixer.conflict.DependencyResolver;
import com.mg37.texturemixer.conflict.FileClassifier;
import com.mg37.texturemixer.conflict.MobNames;
import com.mg37.texturemixer.preview.EmfCompat;
import com.mg37.texturemixer.preview.PreviewRenderers;
import com.mg37.texturemixer.preview.SoundPreview;
import com.mg37.texturemixer.scan.ScanManager;
import com.mg37.texturemixer.util.Images;
import com.mg37.texturemixer.variant.VariantEntry;
import com.mg37.texturemixer.variant.VariantPaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * One category tab of the conflict picker: lists the scan's conflict objects of one {@link Category} and stages
 * which pack each of them takes. Blocks and items share one pool; each object lands on the blocks or the items tab
 * by the creative tab of its item.
 */
final class ConflictTab implements PickerTab {
    /** Detail panels show a capped number of file lines. */
    private static final int MAX_DETAIL_FILES = 12;
    /** Id of the vanilla pack. */
    private static final String VANILLA = "vanilla";

    private final Category category;
    private final PendingChanges pending;
    private ConflictScanner.ConflictScanResult scan = ConflictScanner.ConflictScanResult.EMPTY;
    /** Category-filtered view of {@link #scan}; also the key order. */
    private Map<String, ConflictScanner.ConflictObject> objects = Map.of();
    private List<String> keys = List.of();
    private final Map<String, String> labels = new java.util.HashMap<>();
    private final Map<String, net.minecraft.world.item.ItemStack> icons = new java.util.HashMap<>();
    /** One answer per key: the grouping does not change until the next refresh. */
    private final Map<String, PickerTab.Group> groups = new java.util.HashMap<>();
    /** An object's first own texture file, per `pack + | + key`; an empty answer is cached too. */
    private final Map<String, Optional<net.minecraft.resources.Identifier>> ownTextures = new java.util.HashMap<>();
    /** A block's CTM overlay tile, per `pack + | + key` (empty meaning no overlay). */
    private final Map<String, Optional<net.minecraft.resources.Identifier>> overlayTiles = new java.util.HashMap<>();
    /** Whether each object has its own item definition, per key: whether a split is offered at all. */
    private final Map<String, Boolean> hasItemDefinition = new java.util.HashMap<>();

    /** 3-D preview of the browsed winner's model (blocks and items). */
    private final ModelPreview modelPreview = new ModelPreview();
    /** Same preview but forced to inventory framing, for the item-definition (layer) preview. */
    private final ModelPreview inventoryPreview = new ModelPreview(true);
    /** Live mob preview; one cache shared by every mob row. */
    private final MobPreview entityPreview = new MobPreview();
    /** Whether the last {@link #renderPreview} drew a 3-D model, i.e. whether mouse drags should rotate it. */
    private boolean preview3dShown;
    /** Which OGG the sound preview plays next: clicking steps through an object's variants. */
    private int soundIndex;

    ConflictTab(Category category, PendingChanges pending) {
        this.category = category;
        this.pending = pending;
    }

    @Override
    public Component title() {
        return category.title();
    }

    @Override
    public void refresh(@Nullable ScanManager.ScanSnapshot snapshot) {
        // A null snapshot empties the tab instead of keeping the previous scan.
        this.scan = snapshot == null ? ConflictScanner.ConflictScanResult.EMPTY : snapshot.conflicts();
        // These caches are keyed by pack and object from the old scan, so they are dropped before
        // the new one is read.
        ownTextures.clear();
        overlayTiles.clear();
        hasItemDefinition.clear();
        modelPreview.clear();
        inventoryPreview.clear();
        List<ConflictScanner.ConflictObject> objects = new ArrayList<>();
        if (category == Category.BLOCKS || category == Category.ITEMS) {
            // Both the blocks tab and the items tab walk the whole block and item pool; placement
            // then picks one of the two.
            for (Category source : new Category[] {Category.BLOCKS, Category.ITEMS}) {
                for (ConflictScanner.ConflictObject found : scan.objects(source)) {
                    // A block without an item of the same id stays on the blocks tab; otherwise the creative tab of
                    // its item decides, and an unknown answer keeps the scanned category.
                    Boolean inBlockTab = found.category() == Category.BLOCKS && !hasOwnItem(found) ? Boolean.TRUE
                            : ListIcons.inBlockTab(creativeItem(found));
                    // Null means the creative tab gave no answer, and the object stays in the
                    // category it was scanned under.
                    Category placed = inBlockTab == null ? found.category() : inBlockTab ? Category.BLOCKS : Category.ITEMS;
                    // Hidden objects never get a row.
                    if (placed == category && !TextureMixerApi.hidden(scan, found)) objects.add(found);
                }
            }
        } else {
            for (ConflictScanner.ConflictObject found : scan.objects(category)) {
                if (!TextureMixerApi.hidden(scan, found)) objects.add(found);
            }
        }
        // Labels, icons and groups are rebuilt only after filtering, so they cover just this tab's
        // objects.
        labels.clear();
        icons.clear();
        groups.clear();
        for (ConflictScanner.ConflictObject object : objects) labels.put(object.key(), computeLabel(object));
        // Labels can repeat across namespaces, so the key breaks ties and keeps the order stable
        // between refreshes.
        objects.sort(Comparator.comparing((ConflictScanner.ConflictObject object) -> labels.get(object.key()), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(ConflictScanner.ConflictObject::key));
        Map<String, ConflictScanner.ConflictObject> byKey = new LinkedHashMap<>();
        for (ConflictScanner.ConflictObject object : objects) byKey.put(object.key(), object);
        this.objects = byKey;
        // An immutable copy in sorted order, returned as is by keys().
        this.keys = List.copyOf(byKey.keySet());
    }

    private String computeLabel(ConflictScanner.ConflictObject object) {
        String ns = object.namespace();
        String name = object.name();
        String label = switch (object.category()) {
            case MOBS -> Labels.firstNonNull(Labels.prettify(name), Labels.entity(ns, name), Labels.block(ns, name));
            case BLOCKS -> Labels.firstNonNull(Labels.prettify(name), Labels.block(ns, name));
            case ITEMS -> name.startsWith("armor/")
                    ? I18n.get("texturemixer.conflict.armor",
                    armorLabel(ns, name))
                    : Labels.firstNonNull(Labels.prettify(name), Labels.item(ns, name));
            case SOUNDS -> Labels.sound(ns, name);
            default -> FolderGroups.label(ns, name);
        };
        // Labels outside the minecraft namespace carry the namespace, so same-named objects from
        // different mods can be told apart.
        return ns.equals("minecraft") ? label : label + " (" + ns + ")";
    }

    @Override
    public List<String> keys() {
        return keys;
    }

    @Override
    public ItemStack icon(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) return ItemStack.EMPTY;
        // One resolution per key; a refresh drops the whole cache.
        return icons.computeIfAbsent(key, unused -> switch (object.category()) {
                case MOBS -> ListIcons.forEntity(MobNames.entityFor(object.namespace(), object.name()));
                case BLOCKS -> ListIcons.forBlock(object.namespace(), object.name());
                case ITEMS -> ListIcons.forItem(object.namespace(), object.name());
                case SOUNDS -> ListIcons.forSound(object.namespace(), object.name());
                case GUI -> new ItemStack(Items.PAINTING);
                case PARTICLES -> new ItemStack(Items.FIREWORK_STAR);
                default -> new ItemStack(Items.PAPER);
            });
    }

    @Override
    public @Nullable PickerTab.Group group(String key) {
        PickerTab.Group known = groups.get(key);
        if (known != null) return known;
        ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) return null;
        PickerTab.Group grouping = switch (category) {
            case BLOCKS, ITEMS -> ObjectGroups.of(object, creativeItem(object), category);
            case SOUNDS, GUI, PARTICLES, OTHER -> FolderGroups.of(object.category(), object.namespace(), object.name());
            default -> null;
        };
        // A null grouping is not cached and is recomputed on every call, e.g. for mobs.
        if (grouping != null) groups.put(key, grouping);
        return grouping;
    }

    /**
     * Label for an {@code armor/<material>} object: the material's name, or else the known item's name, unless that
     * item is only the iron chestplate fallback for a different material.
     */
    private static String armorLabel(String namespace, String name) {
        String material = name.substring("armor/".length());
        ItemStack stack = ListIcons.knownItem(namespace, name);
        // For a material other than iron, an iron chestplate is read as a fallback, so its name is
        // not used as the label.
        boolean guessed = stack.getItem() == Items.IRON_CHESTPLATE && !material.equals("iron");
        return Labels.firstNonNull(Labels.prettify(material), FolderGroups.word(material),
                guessed ? null : Labels.name(stack.getHoverName()));
    }

    private static boolean hasOwnItem(ConflictScanner.ConflictObject object) {
        net.minecraft.resources.Identifier id = com.mg37.texturemixer.util.Ids.tryBuild(object.namespace(), object.name());
        net.minecraft.world.level.block.Block block = id == null ? null
                : net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        // A block without an item yields an item key different from the block id, so only a
        // same-id item counts.
        return block != null && net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(block.asItem()).equals(id);
    }

    /** The stack whose creative tab places the object: the block's stack for blocks, else the known item. */
    private static ItemStack creativeItem(ConflictScanner.ConflictObject object) {
        return object.category() == Category.BLOCKS
                ? ListIcons.forBlock(object.namespace(), object.name())
                : ListIcons.knownItem(object.namespace(), object.name());
    }

    @Override
    public boolean matches(String key, String query) {
        // Matches on the label, the raw key, or the title of any source pack.
        if (Labels.searchKey(label(key)).contains(query) || Labels.searchKey(key).contains(query)) return true;
        // Searching for a pack's name finds the objects it ships.
        ConflictScanner.ConflictObject object = objects.get(key);
        if (object != null) {
            for (String source : object.sources()) {
                if (Labels.searchKey(packTitle(source)).contains(query)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasConflictFilter() {
        return true;
    }

    @Override
    public boolean isConflict(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        return object != null && object.isConflict(scan);
    }

    @Override
    public String label(String key) {
        // Falls back to the key for objects outside this tab.
        return labels.getOrDefault(key, key);
    }

    @Override
    public String status(String key) {
        if (locked(key)) return I18n.get("texturemixer.conflict.locked_short");
        String chosen = pending.conflicts.get(key);
        String winner = chosen == null
                ? I18n.get("texturemixer.default_short")
                : packTitle(chosen);
        // Mark the split in the row, so the list shows what is staged without each row having to be opened.
        return pending.gui.containsKey(key) ? winner + " / " + packTitle(pending.gui.get(key)) : winner;
    }

    @Override
    public int statusColor(String key) {
        // Orange marks locked rows, yellow staged ones, grey the default.
        if (locked(key)) return 0xFFFF7755;
        return pending.conflicts.containsKey(key) || pending.gui.containsKey(key) ? 0xFFFFFF55 : 0xFF6F6F6F;
    }

    @Override
    public boolean modified(String key) {
        // Either axis being off its saved value marks the row: the split is a real edit too.
        return !java.util.Objects.equals(pending.conflicts.get(key), pending.savedConflict(key))
                || !java.util.Objects.equals(pending.gui.get(key), pending.savedGui(key));
    }

    @Override
    public boolean hasPick(String key) {
        // Either knob counts: an object with no pinned branch but a split is still a decided object.
        return pending.conflicts.containsKey(key) || pending.gui.containsKey(key);
    }

    /** Selection options: the object's sources in reverse order. */
    private List<String> options(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) return List.of();
        List<String> options = new ArrayList<>(object.sources());
        // Reversed so the last source comes first. chosenIndex, choose and the split methods all
        // index into this same reversed list.
        Collections.reverse(options);
        return options;
    }

    @Override
    public int optionCount(String key) {
        return options(key).size();
    }

    @Override
    public int chosenIndex(String key) {
        String chosen = pending.conflicts.get(key);
        // Gives -1 both when nothing is picked and when the picked pack is no longer among the
        // object's sources.
        return chosen == null ? -1 : options(key).indexOf(chosen);
    }

    @Override
    public int defaultIndex(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        return object == null ? -1 : options(key).indexOf(object.defaultWinner());
    }

    @Override
    public Component selectorLabel(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) return Component.empty();
        if (locked(key)) return Component.translatable("texturemixer.conflict.locked", packTitle(object.defaultWinner()));
        String chosen = pending.conflicts.get(key);
        return chosen == null
                ? Component.translatable("texturemixer.conflict.default", packTitle(object.defaultWinner()))
                : Component.literal(packTitle(chosen));
    }

    @Override
    public boolean locked(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        return object != null && object.isLocked(scan);
    }

    @Override
    public void choose(String key, int optionIndex) {
        List<String> options = options(key);
        // Locked objects and out-of-range indices are ignored without any change.
        if (locked(key) || optionIndex < 0 || optionIndex >= options.size()) return;
        pending.conflicts.put(key, options.get(optionIndex));
    }

    @Override
    public void reset(String key) {
        pending.conflicts.remove(key);
        // Un-deciding an object should leave nothing of it pending, so the split goes with the branch.
        pending.gui.remove(key);
    }

    @Override
    public Component resetLabel() {
        return Component.translatable("texturemixer.default_short");
    }

    @Override
    public Component emptyMessage(boolean hasFilters) {
        return Component.translatable(hasFilters ? "texturemixer.conflict.empty_filtered" : "texturemixer.conflict.empty");
    }

    @Override
    public String packTitle(String packId) {
        ConflictScanner.SourcePack pack = scan.pack(packId);
        // An id missing from the scan is shown raw.
        return pack != null ? pack.title() : packId;
    }

    @Override
    public @Nullable String optionPack(String key, int optionIndex) {
        List<String> options = options(key);
        return optionIndex < 0 || optionIndex >= options.size() ? null : options.get(optionIndex);
    }

    @Override
    public @Nullable String shownPack(String key) {
        return browsedPack(key);
    }

    /** The pack picked for the object's inventory split, or {@code null} when it is not split. */
    @Override
    public @Nullable String splitPack(String key) {
        return pending.gui.get(key);
    }

    /** The pack a preview browses: the user's pick while one exists, else the object's default winner. */
    private @Nullable String browsedPack(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null) return null;
        String chosen = pending.conflicts.get(key);
        // Without a pick, the object's default winner is browsed.
        return chosen != null ? chosen : object.defaultWinner();
    }

    @Override
    public List<Component> details(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        String pack = browsedPack(key);
        if (object == null || pack == null) return List.of();
        List<Component> lines = new ArrayList<>();
        // The browsed pack, in the colour a picked row's status uses.
        lines.add(Component.literal(packTitle(pack)).withStyle(Theme.color(0xFFFFFF55)));
        if (locked(key)) {
            lines.add(Component.translatable("texturemixer.conflict.locked_info")
                    .withStyle(Theme.color(0xFFFF7755)));
        }
        List<net.minecraft.resources.Identifier> files = object.files(pack);
        for (int i = 0; i < files.size() && i < MAX_DETAIL_FILES; i++) {
            lines.add(Component.literal(files.get(i).getPath()).withStyle(Theme.color(0xFFA8A8A8)));
        }
        // With 15 files, 12 paths are listed and then "... +3".
        if (files.size() > MAX_DETAIL_FILES) {
            lines.add(Component.literal("... +" + (files.size() - MAX_DETAIL_FILES)).withStyle(Theme.color(0xFFA8A8A8)));
        }
        return lines;
    }

    // ── Per-object inventory split ──

    @Override
    public boolean supportsSplit(String key) {
        ConflictScanner.ConflictObject object = objects.get(key);
        if (object == null || locked(key)) return false;
        // A locked object cannot change branch, so it cannot be split either; and an item without its own
        // definition has no model to split.
        if (object.category() != Category.BLOCKS && object.category() != Category.ITEMS) return false;
        // Armor objects never offer a split.
        if (object.name().startsWith("armor/")) return false;
        // The answer is cached per key until the next refresh, including a false one, so the
        // resource manager is asked once.
        return hasItemDefinition.computeIfAbsent(key,
                unused -> com.mg37.texturemixer.compat.Resources.get(
                        net.minecraft.client.Minecraft.getInstance().getResourceManager(),
                        com.mg37.texturemixer.util.Ids.of(object.namespace(), "items/" + object.name() + ".json")).isPresent());
    }

    @Override
    public boolean isSplit(String key) {
        return pending.gui.containsKey(key);
    }

    @Override
    public void setSplit(String key, boolean split) {
        // A split starts on the browsed pack; browsedPack is null for an unknown key, which makes
        // requireNonNull throw.
        if (split) pending.gui.put(key, java.util.Objects.requireNonNull(browsedPack(key)));
        else pending.gui.remove(key);
    }

    @Override
    public int splitChosenIndex(String key) {
        String chosen = pending.gui.get(key);
        return chosen == null ? -1 : options(key).indexOf(chosen);
    }

    @Override
    public void splitChoose(String key, int optionIndex) {
        List<String> options = options(key);
        // Out-of-range indices leave the split unchanged.
        if (optionIndex >= 0 && optionIndex < options.size()) pending.gui.put(key, options.get(optionIndex));
    }

    @Override
    public Component splitLabel(String key) {
        String chosen = pending.gui.get(key);
        return Component.literal(chosen == null ? "" : packTitle(chosen));
    }

    @Override
    public void renderSplitPreview(GuiGraphicsExtractor graphics, String key, PickerTab.Box box, int mouseX, int mouseY) {
        ConflictScanner.ConflictObject object = objects.get(key);
        String pack = pending.gui.get(key);
        if (object == null || pack == null) return;
        // The item as the split pack alone declares it.
        boolean shown = inventoryPreview.render(graphics, "gui|" + pack + "|" + key,
                () -> new ModelMeshBuilder(PackLookup.of(pack)).buildItem(object.namespace(), object.name(), true), box);
        // A split pack with no buildable item falls back to its flat texture.
        if (!shown) renderFlatFromPack(graphics, object, pack, box);
    }

    @Override
    public void renderPreview(GuiGraphicsExtractor graphics, String key, PickerTab.Box box, int mouseX, int mouseY) {
        ConflictScanner.ConflictObject object = objects.get(key);
        String pack = browsedPack(key);
        // Reset before any early return, so drags never rotate a preview that is no longer drawn.
        preview3dShown = false;
        if (object == null || pack == null) return;
        List<net.minecraft.resources.Identifier> files = object.files(pack);
        String cacheKey = pack + "|" + key;
        // 1. A block whose pack files are only a CTM stub: its overlay drawn into a 3x3 of the block.
        if (object.category() == Category.BLOCKS && onlyCtmFiles(files) && renderOverlay(graphics, object, pack, files, box)) return;
        // 2. 3-D model, where the category has one.
        switch (object.category()) {
            case MOBS -> preview3dShown = renderObjectEntity(graphics, object, pack, box, mouseX, mouseY);
            case BLOCKS -> {
                // A pack shipping only item files is previewed as its item; otherwise it is built
                // as a block with any entity-model files.
                preview3dShown = !onlyCtmFiles(files) && modelPreview.render(graphics, cacheKey,
                        () -> onlyItemFiles(files)
                                ? new ModelMeshBuilder(PackLookup.of(pack)).buildItem(object.namespace(), object.name())
                                : new ModelMeshBuilder(PackLookup.of(pack))
                                .blockEntityModels(blockEntityModels(object, pack)).buildBlock(object.namespace(), object.name()), box);
                // A failed block build falls back to the item model. The "|item" suffix keeps that
                // build in a cache entry apart from the block's.
                if (!preview3dShown && !onlyCtmFiles(files) && !onlyItemFiles(files)) {
                    preview3dShown = modelPreview.render(graphics, cacheKey + "|item",
                            () -> new ModelMeshBuilder(PackLookup.of(pack)).buildItem(object.namespace(), object.name()), box);
                }
            }
            case ITEMS -> {
                // Items try an entity preview first and fall back to the item model, except for
                // armor objects.
                preview3dShown = renderObjectEntity(graphics, object, pack, box, mouseX, mouseY);
                if (!preview3dShown && !object.name().startsWith("armor/")) {
                    preview3dShown = modelPreview.render(graphics, cacheKey,
                            () -> new ModelMeshBuilder(PackLookup.of(pack)).buildItem(object.namespace(), object.name()), box);
                }
            }
            default -> {
                // No 3-D model: fall through to the texture.
            }
        }
        if (preview3dShown) return;
        // 3. A sound's file list, or the sprite-sheet PNG with its current frame.
        if (category == Category.SOUNDS) {
            renderFileList(graphics, files, box);
        } else {
            renderFlatFromPack(graphics, object, pack, box);
        }
    }

    /**
     * The entity-model files to build the block's preview with for the browsed pack, or {@code null} when the
     * applied models already show it.
     */
    private @Nullable java.util.Map<String, byte[]> blockEntityModels(ConflictScanner.ConflictObject object, String pack) {
        if (!PreviewRenderers.modelsCanDiffer()) return null;
        List<net.minecraft.resources.Identifier> models = new ArrayList<>();
        for (String source : object.sources()) {
            for (net.minecraft.resources.Identifier file : object.files(source)) {
                if (EmfCompat.isModelFile(file.getPath()) && !models.contains(file)) models.add(file);
            }
        }
        if (models.isEmpty()) return null;
        String applied = pending.savedConflict(object.key());
        // Vanilla is handled as neutral: it never counts as having models of its own.
        boolean neutral = VANILLA.equals(pack);
        boolean own = !neutral && DependencyResolver.hasOwnModel(object.files(pack));
        // Nothing needs building when the browsed pack is the one already applied. With no saved
        // pick, the same holds when it is the default winner, or when it is a non-vanilla pack
        // without a model of its own, since the live models are then shown as they are.
        if (pack.equals(applied) || (applied == null && (pack.equals(object.defaultWinner()) || !neutral && !own))) return null;
        java.util.Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        if (neutral) {
            // Vanilla: every model file is replaced by a neutral stand-in.
            for (net.minecraft.resources.Identifier file : models) {
                String path = file.getPath();
                // Only .jem and .properties files are neutralized; other model file types are left
                // out of the map.
                if (path.endsWith(".jem")) files.put(DependencyResolver.packPath(file), DependencyResolver.NEUTRAL_JEM);
                else if (path.endsWith(".properties"))
                    files.put(DependencyResolver.packPath(file), DependencyResolver.NEUTRAL_PROPERTIES);
            }
        } else if (own) {
            List<net.minecraft.resources.Identifier> ownModels = object.files(pack).stream()
                    .filter(file -> EmfCompat.isModelFile(file.getPath())).toList();
            // If no loaded pack has this id, no models are added, but unshipped properties files
            // below are still neutralized.
            net.minecraft.client.Minecraft.getInstance().getResourceManager().listPacks()
                    .filter(entry -> com.mg37.texturemixer.compat.Packs.id(entry).equals(pack)).findFirst()
                    .ifPresent(resources -> files.putAll(DependencyResolver.modelsWithParts(resources, ownModels)));
            // Properties files the pick does not ship are neutralized; ones it provides are kept.
            for (net.minecraft.resources.Identifier file : models) {
                if (file.getPath().endsWith(".properties") && !ownModels.contains(file))
                    files.putIfAbsent(DependencyResolver.packPath(file), DependencyResolver.NEUTRAL_PROPERTIES);
            }
        } else {
            // Each model file from the last source that ships it.
            for (net.minecraft.resources.Identifier file : models) {
                String top = null;
                for (String source : object.sources()) {
                    // No break: later sources overwrite, so the last source that ships the file
                    // wins.
                    if (object.files(source).contains(file)) top = source;
                }
                // A file that cannot be read from its top source is left out of the map.
                byte[] data = top == null ? null : PackLookup.of(top).read(file);
                if (data != null) files.put(DependencyResolver.packPath(file), data);
            }
        }
        return files;
    }

    /**
     * Draws a {@code method=overlay} CTM stub as a 3x3 grid of the block's texture, with the overlay tile over a
     * contrasting vanilla block in the middle cell.
     *
     * @return whether the object is an overlay stub with art to draw
     */
    private boolean renderOverlay(GuiGraphicsExtractor graphics, ConflictScanner.ConflictObject object, String pack,
                                  List<net.minecraft.resources.Identifier> files, PickerTab.Box box) {
        // An empty Optional caches "no overlay" too, so the properties and PNGs are not rescanned
        // every frame.
        net.minecraft.resources.Identifier tile = overlayTiles.computeIfAbsent(pack + "|" + object.key(),
                unused -> java.util.Optional.ofNullable(fullestOverlayTile(pack, files))).orElse(null);
        PackPreviewTextures.Preview overlay = tile == null ? null : PackPreviewTextures.get(pack, tile);
        if (overlay == null) return false;
        // The surrounding tiles come from the last source with a texture of its own outside the CTM folder.
        net.minecraft.resources.Identifier block = null;
        String blockPack = null;
        for (String source : object.sources()) {
            // CTM files are excluded so the surrounding cells show the block's plain texture.
            // Later sources overwrite earlier ones.
            List<net.minecraft.resources.Identifier> own = object.files(source).stream()
                    .filter(file -> !file.getPath().startsWith(CtmRules.ROOT)).toList();
            net.minecraft.resources.Identifier candidate = representativePng(object, own);
            if (candidate != null) {
                block = candidate;
                blockPack = source;
            }
        }
        if (block == null) return false;
        net.minecraft.resources.Identifier middle = contrastingBlock(PackPreviewTextures.get(blockPack, block));
        int[] size = com.mg37.texturemixer.util.PngInfo.size(block);
        graphics.fill(box.x(), box.y(), box.x() + box.width(), box.y() + box.height(), 0x99000000);
        // Both sides are taken from the texture width, so the grid is square.
        int[] grid = FlatPreview.area(size[0] * 3, size[0] * 3, box);
        // Integer division, e.g. a 100-pixel grid gives 33-pixel cells with one pixel unused.
        int cell = grid[2] / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int[] area = {grid[0] + column * cell, grid[1] + row * cell, cell, cell};
                if (row == 1 && column == 1) {
                    int[] middleSize = com.mg37.texturemixer.util.PngInfo.size(middle);
                    // The contrasting block is drawn first, so the overlay tile lands on top of
                    // it.
                    FlatPreview.drawIn(graphics, middle, middleSize[0], middleSize[1], 0, area);
                    FlatPreview.drawIn(graphics, overlay.texture(), overlay.width(), overlay.height(), 0, area);
                } else {
                    FlatPreview.drawIn(graphics, block, size[0], size[1], 0, area);
                }
            }
        }
        return true;
    }

    /**
     * The vanilla block drawn under an overlay: whichever of stone, dirt and moss block is furthest from the
     * average colour of the block texture's opaque pixels.
     */
    private static net.minecraft.resources.Identifier contrastingBlock(PackPreviewTextures.@Nullable Preview blockTexture) {
        long r = 0, g = 0, b = 0, count = 0;
        if (blockTexture != null) for (int y = 0; y < blockTexture.frameHeight(); y++) {
            for (int x = 0; x < blockTexture.width(); x++) {
                int argb = Images.argb(blockTexture.pixels(), x, y);
                // Unsigned shift gives the alpha byte; fully transparent pixels do not count
                // toward the average.
                if (argb >>> 24 == 0) continue;
                // Shift binds tighter than &, so this is (argb >> 16) & 0xFF, the red byte.
                r += argb >> 16 & 0xFF;
                g += argb >> 8 & 0xFF;
                b += argb & 0xFF;
                count++;
            }
        }
        // A null or fully transparent texture leaves count at 0; clamping to 1 avoids a division
        // by zero and makes the average (0,0,0), for which stone wins at 46875.
        count = Math.max(1, count);
        String best = "stone";
        long distance = -1;
        // The candidate furthest from the average wins. For an average of (125,125,125): stone is
        // 0, dirt is 81+841+3364 = 4286 and moss block is 1296+256+6400 = 7952, so moss block is
        // drawn.
        for (Object[] candidate : new Object[][] {{"stone", 125, 125, 125}, {"dirt", 134, 96, 67}, {"moss_block", 89, 109, 45}}) {
            // The averages use long division, so each channel is truncated, e.g. 250/3 = 83.
            long dr = r / count - (int) candidate[1], dg = g / count - (int) candidate[2], db = b / count - (int) candidate[3];
            long value = dr * dr + dg * dg + db * db;
            // Strictly greater, so a tie keeps the earlier candidate; distance starts at -1 so
            // stone is taken even at distance 0.
            if (value > distance) {
                distance = value;
                best = (String) candidate[0];
            }
        }
        return com.mg37.texturemixer.util.Ids.of("minecraft", "textures/block/" + best + ".png");
    }

    /**
     * The PNG with the most opaque pixels among the files, or {@code null} when no properties file declares
     * {@code method=overlay}.
     */
    private static @Nullable net.minecraft.resources.Identifier fullestOverlayTile(String pack, List<net.minecraft.resources.Identifier> files) {
        PackLookup lookup = PackLookup.of(pack);
        boolean overlay = false;
        for (net.minecraft.resources.Identifier file : files) {
            if (!file.getPath().endsWith(".properties")) continue;
            byte[] bytes = lookup.read(file);
            // The pattern is multiline: "method = overlay" must start a line, after optional
            // whitespace.
            if (bytes != null && OVERLAY_METHOD.matcher(new String(bytes, java.nio.charset.StandardCharsets.UTF_8)).find()) {
                overlay = true;
                break;
            }
        }
        if (!overlay) return null;
        net.minecraft.resources.Identifier best = null;
        // Starting at -1 lets even a fully transparent PNG be chosen; ties keep the earlier file.
        int bestCount = -1;
        for (net.minecraft.resources.Identifier file : files) {
            if (!file.getPath().endsWith(".png")) continue;
            PackPreviewTextures.Preview preview = PackPreviewTextures.get(pack, file);
            if (preview == null) continue;
            int count = 0;
            for (int y = 0; y < preview.frameHeight(); y++) {
                for (int x = 0; x < preview.width(); x++) {
                    if (Images.argb(preview.pixels(), x, y) >>> 24 != 0) count++;
                }
            }
            if (count > bestCount) {
                bestCount = count;
                best = file;
            }
        }
        return best;
    }

    private static final java.util.regex.Pattern OVERLAY_METHOD =
            java.util.regex.Pattern.compile("(?m)^\\s*method\\s*=\\s*overlay");

    /** Whether every file lies under {@code optifine/ctm/}. */
    private static boolean onlyCtmFiles(List<net.minecraft.resources.Identifier> files) {
        // An empty file list counts as not CTM-only.
        return !files.isEmpty() && files.stream().allMatch(file -> file.getPath().startsWith(CtmRules.ROOT));
    }

    /** Whether every file is an item definition, item model or item texture. */
    private static boolean onlyItemFiles(List<net.minecraft.resources.Identifier> files) {
        // An empty file list counts as not item-only.
        return !files.isEmpty() && files.stream().map(net.minecraft.resources.Identifier::getPath)
                .allMatch(path -> path.startsWith("items/") || path.startsWith("models/item/") || path.startsWith("textures/item/"));
    }

    /**
     * Blit a sprite-sheet flat from the source pack texture.
     */
    private void renderFlatFromPack(GuiGraphicsExtractor graphics, ConflictScanner.ConflictObject object, String pack, PickerTab.Box box) {
        List<net.minecraft.resources.Identifier> files = object.files(pack);
        net.minecraft.resources.Identifier png = representativePng(object, files);
        if (png == null) {
            // No PNG among the pack's files: its first own texture instead.
            // Cached per key, since the list asks every frame a row is drawn.
            png = ownTextures.computeIfAbsent(pack + "|" + object.key(),
                    unused -> java.util.Optional.ofNullable(firstOwnTexture(pack, files))).orElse(null);
        }
        if (png != null) {
            PackPreviewTextures.Preview preview = PackPreviewTextures.get(pack, png);
            if (preview != null) {
                // The frame count is the sheet height over the frame height, e.g. 64/16 = 4
                // frames.
                int frame = TextureAnimation.currentFrame(pack, png, preview.height() / preview.frameHeight());
                FlatPreview.draw(graphics, preview.texture(), preview.width(), preview.height(), frame, box);
                return;
            }
        }
        // The chosen pack ships nothing drawable for this object: show the art of the last source that has it.
        net.minecraft.resources.Identifier anyPng = null;
        for (String source : object.sources()) {
            net.minecraft.resources.Identifier candidate = representativePng(object, object.files(source));
            // Later sources overwrite, so the last source with a PNG is drawn, and only its first
            // frame.
            if (candidate != null) anyPng = candidate;
        }
        if (anyPng != null) {
            int[] size = com.mg37.texturemixer.util.PngInfo.size(anyPng);
            FlatPreview.draw(graphics, anyPng, size[0], size[1], 0, box);
            return;
        }
        // Objects without any PNG anywhere: readable file list.
        renderFileList(graphics, files, box);
    }

    /**
     * A plain file listing for objects without a sprite sheet (sounds and anything PNG-less).
     */
    private void renderFileList(GuiGraphicsExtractor graphics, List<net.minecraft.resources.Identifier> files, PickerTab.Box box) {
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        graphics.fill(box.x(), box.y(), box.x() + box.width(), box.y() + box.height(), 0x99000000);
        Theme.outline(graphics, box.x(), box.y(), box.width(), box.height(), 0xFF555555);
        int y = box.y() + 18;
        for (net.minecraft.resources.Identifier file : files) {
            // Stops 30 pixels above the bottom with an ellipsis; rows are 10 pixels apart,
            // starting 18 below the top.
            if (y > box.y() + box.height() - 30) {
                graphics.text(font, "...", box.x() + 8, y, 0xFF6F6F6F, true);
                break;
            }
            // Without a slash lastIndexOf is -1, so the whole path is kept.
            String name = file.getPath().substring(file.getPath().lastIndexOf('/') + 1);
            graphics.text(font, font.plainSubstrByWidth(name, box.width() - 16), box.x() + 8, y, 0xFFA8A8A8, true);
            y += 10;
        }
    }

    /**
     * The first own texture PNG of a pack's file list, or {@code null} when there is none.
     */
    private static @Nullable net.minecraft.resources.Identifier firstOwnTexture(String packId, List<net.minecraft.resources.Identifier> files) {
        return net.minecraft.client.Minecraft.getInstance().getResourceManager().listPacks()
                .filter(candidate -> com.mg37.texturemixer.compat.Packs.id(candidate).equals(packId)).findFirst()
                .map(pack -> DependencyResolver.firstOwnTexture(pack, files)).orElse(null);
    }

    /**
     * The object's representative PNG: exact stem match, else the one with the shortest path.
     */
    @Nullable
    private static net.minecraft.resources.Identifier representativePng(ConflictScanner.ConflictObject object, List<net.minecraft.resources.Identifier> files) {
        // The last path segment of the name, or the whole name without a slash.
        String wanted = object.name().substring(object.name().lastIndexOf('/') + 1);
        net.minecraft.resources.Identifier best = null;
        for (net.minecraft.resources.Identifier file : files) {
            if (!file.getPath().endsWith(".png")) continue;
            // An exact stem match wins at once; otherwise the shortest path is kept, with ties
            // going to the earlier file.
            if (FileClassifier.stem(file.getPath()).equals(wanted)) return file;
            if (best == null || file.getPath().length() < best.getPath().length()) best = file;
        }
        return best;
    }

    // ── Entities: live 3-D preview ──────────────────────────────────────────────

    /**
     * Live 3-D preview of the entity a built-in entity texture of the pack belongs to, drawn with the pack's texture.
     */
    private boolean renderObjectEntity(GuiGraphicsExtractor graphics, ConflictScanner.ConflictObject object,
                                       String pack, PickerTab.Box box, int mouseX, int mouseY) {
        net.minecraft.resources.Identifier texture = null;
        String wanted = object.name().substring(object.name().lastIndexOf('/') + 1);
        for (net.minecraft.resources.Identifier file : object.files(pack)) {
            String path = file.getPath();
            // Only built-in textures under textures/entity/ can map to an entity type.
            if (!path.startsWith("textures/entity/") || !path.endsWith(".png") || !scan.builtInFiles().contains(file))
                continue;
            // Prefer the texture named like the object.
            if (FileClassifier.stem(path).equals(wanted)) { texture = file; break; }
            // The first entity texture is kept unless a stem match turns up later.
            if (texture == null) texture = file; // fallback: first entity texture
        }
        if (texture == null) return false;
        String relative = VariantPaths.relativePath(texture);
        EntityType<?> type = relative == null ? null : MobNames.entityFor(texture.getNamespace(), relative);
        if (type == null) return false;
        // A single variant of weight 1, so the preview always shows this pack's texture.
        VariantEntry entry = new VariantEntry(texture, relative, List.of(new VariantEntry.Variant(1, texture, pack)), type);
        // Show the pack's texture; the cache key follows the pack, so this rebuilds when it changes.
        net.minecraft.resources.Identifier base = texture;
        PackPreviewTextures.Preview preview = PackPreviewTextures.get(pack, texture);
        return entityPreview.render(graphics, entry, false, null,
                pack + "|" + texture, () -> preview == null ? Map.of() : Map.of(base, preview.texture()),
                box, mouseX, mouseY);
    }

    /** Whether the current preview is 3-D, so the screen routes drags to {@link #drag}. */
    @Override
    public boolean draggable() {
        return preview3dShown;
    }

    @Override
    public void drag(double dragX, double dragY) {
        // Both previews get the drag; only the one drawn shows the change.
        modelPreview.drag(dragX, dragY);
        entityPreview.drag(dragX, dragY);
    }

    // ── Sounds: OGG play button ─────────────────────────────────────────────────

    @Override
    public @Nullable Component previewAction(String key) {
        return category == Category.SOUNDS && objects.containsKey(key)
                ? Component.translatable(SoundPreview.isPlaying() ? "texturemixer.sound.stop" : "texturemixer.sound.play")
                : null;
    }

    @Override
    public void runPreviewAction(String key) {
        // A click while anything plays only stops it; the next click plays.
        if (SoundPreview.isPlaying()) {
            SoundPreview.stop();
            return;
        }
        ConflictScanner.ConflictObject object = objects.get(key);
        String pack = browsedPack(key);
        if (object == null || pack == null) return;
        List<net.minecraft.resources.Identifier> sounds = object.files(pack).stream()
                .filter(file -> file.getPath().endsWith(".ogg")).toList();
        if (sounds.isEmpty()) return;
        // Clicking again steps to the next variant, so one sound's whole family is auditionable.
        net.minecraft.resources.Identifier file = sounds.get(Math.floorMod(soundIndex++, sounds.size()));
        byte[] bytes = PackLookup.of(pack).read(file);
        if (bytes == null || !SoundPreview.play(bytes)) {
            com.mg37.texturemixer.util.Notifier.warn(
                    Component.translatable("texturemixer.sound.failed", file.getPath()));
        }
    }

    @Override
    public void close() {
        // Stops playback and frees preview caches and textures when the tab closes.
        SoundPreview.stop();
        entityPreview.close();
        modelPreview.clear();
        inventoryPreview.clear();
        PackPreviewTextures.clear();
        TextureAnimation.clear();
    }
}
