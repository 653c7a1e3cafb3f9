package com.mg37.texturemixer.conflict;

import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.variant.VariantPaths;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Files a pack file under the object it belongs to: a category and an object name, named
 * through the anchors (the block, item, particle and mob names the loaded packs define).
 */
public final class FileClassifier {
    /** Top folders of a namespace the scan lists. */
    public static final List<String> SCANNED_FOLDERS = List.of(
            "textures", "models", "blockstates", "items", "particles", "sounds", "equipment",
            "optifine", "mcpatcher", "animatica", "citresewn", "emf", "etf", "esf", "fusion", "polytone",
            "variants-cit", "variant-cits", "bettergrass", "athena", "sky", "puzzle", "gui");

    /**
     * under() takes the first matching prefix, so order matters within each array.
     */
    private static final String[] BLOCK_FOLDERS = {"blockstates/", "models/block/", "textures/block/", PackRules.BETTERGRASS_STATES};
    private static final String[] ITEM_FOLDERS = {"items/", "models/item/", "textures/item/"};
    private static final String[] PARTICLE_FOLDERS = {"particles/", "textures/particle/"};
    private static final String[] SOUND_FOLDERS = {"sounds/"};
    /**
     * sprites/ comes before gui/, so sprite names are relative to sprites/ and do not start with
     * "sprites/".
     */
    private static final String[] GUI_FOLDERS = {"textures/gui/sprites/", "textures/gui/"};
    private static final String[] ARMOR_FOLDERS = {"equipment/", "textures/models/armor/"};
    /** Entity model folders, named by the entity. */
    private static final String[] MODEL_FOLDERS = {"emf/cem/", "optifine/cem/", PackRules.FUSION_ENTITY_MODELS};

    private FileClassifier() {}

    /** The object a file belongs to; a null namespace means the file's own. */
    public record Classification(Category category, String object, @Nullable String namespace) {
        public Classification(Category category, String object) {
            this(category, object, null);
        }

        /** This object with the given namespace when it names none. */
        public Classification in(String namespace) {
            return this.namespace != null ? this : new Classification(category, object, namespace);
        }
    }

    /** What the scan knows about the loaded packs, per namespace. */
    public interface Anchors {
        /** Block a file under optifine/ctm belongs to through its CTM rule, or null. */
        @Nullable String ctmBlock(String namespace, String path);

        /** Object a mod rule (animation, CIT, GUI, sky...) gives the file, or null. */
        @Nullable Classification ruleObject(String namespace, String path);

        /** Names of the blockstates files. */
        Set<String> blocks(String namespace);

        /** Names of the item definitions. */
        Set<String> items(String namespace);

        /** Names of the particle definitions. */
        Set<String> particles(String namespace);

        /** Mob object names of the entity textures ({@link #mobAnchor}). */
        Set<String> mobs(String namespace);
    }

    /** The object of a file, or null for a file without a name. */
    public static @Nullable Classification classify(String namespace, String path, Anchors anchors) {
        // A path like ".png" or one ending in "/" has an empty stem and gets no object.
        if (stem(path).isEmpty())
            return null;
        // The checks run in priority order and the first hit wins. A mod rule can claim any file,
        // even one in textures/block/.
        Classification rule = anchors.ruleObject(namespace, path);
        if (rule != null)
            return rule;
        String block = path.startsWith(CtmRules.ROOT) ? anchors.ctmBlock(namespace, path) : null;
        if (block != null)
            return new Classification(Category.BLOCKS, block);
        String world = PackRules.skyWorld(path);
        if (world != null)
            return new Classification(Category.OTHER, "optifine/sky/" + world);
        // Entity files are checked before the folder rules, so a block entity texture is filed as
        // its block.
        Classification entity = entityFile(namespace, path, anchors);
        if (entity != null)
            return entity;
        String name;
        if ((name = under(path, BLOCK_FOLDERS)) != null)
            return new Classification(Category.BLOCKS, block(name, anchors.blocks(namespace)));
        if ((name = under(path, ITEM_FOLDERS)) != null) {
            String item = matchAnchor(name, anchors.items(namespace));
            // an item of a block of the same id is filed with the block
            boolean ofBlock = anchors.items(namespace).contains(item) && anchors.blocks(namespace).contains(item)
                    || isBlockItem(namespace, item);
            return new Classification(ofBlock ? Category.BLOCKS : Category.ITEMS, item);
        }
        if ((name = under(path, PARTICLE_FOLDERS)) != null) {
            String particle = matchAnchor(name, anchors.particles(namespace));
            return new Classification(Category.PARTICLES,
                    anchors.particles(namespace).contains(particle) ? particle : name.replaceFirst("_\\d+$", ""));
        }
        if ((name = under(path, SOUND_FOLDERS)) != null) {
            // numbered variants (say1, say2...) are one sound
            String sound = name.replaceFirst("[_.]?\\d+$", "");
            // "say2" becomes "say". A name that is only digits, like mob/3, would lose its whole
            // last segment, so it is kept as is.
            return new Classification(Category.SOUNDS, stem(sound).isEmpty() ? name : sound);
        }
        if ((name = under(path, GUI_FOLDERS)) != null)
            return new Classification(Category.GUI, name);
        if ((name = under(path, ARMOR_FOLDERS)) != null)
            return armor(name);
        // Anything else is its own object: the full path without extension.
        return new Classification(Category.OTHER, withoutExtension(path));
    }

    /** Entity textures, properties and models: the block entity, armor or mob they belong to. */
    private static @Nullable Classification entityFile(String namespace, String path, Anchors anchors) {
        String relative = under(path, VariantPaths.ALL_ROOTS);
        String entity = null;
        if (relative != null) {
            // Equipment textures under an entity root count as armor, not mobs.
            if (relative.startsWith("equipment/"))
                return armor(relative);
        } else if ((relative = under(path, MODEL_FOLDERS)) != null) {
            entity = MobNames.normalize(stem(relative));
        } else if (path.startsWith("esf/entity/") && path.split("/").length > 3) {
            relative = entity = path.split("/")[2];
        } else {
            return null;
        }
        String block = BlockEntityNames.blockFor(namespace, relative);
        if (block != null)
            return new Classification(Category.BLOCKS, block);
        if (entity == null) {
            String mob = mobName(relative);
            // Null when no entity matches, so the caller goes on to the folder rules.
            return MobNames.entityFor(namespace, mob) == null ? null : new Classification(Category.MOBS, mob);
        }
        // a model joins the texture object of its entity
        EntityType<?> type = MobNames.entityFor(namespace, entity);
        if (type == null)
            return null;
        String name = BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
        Set<String> known = anchors.mobs(namespace);
        // Prefers the "<name>/<name>" anchor, e.g. creeper/creeper.
        if (known.contains(name + "/" + name))
            return new Classification(Category.MOBS, name + "/" + name);
        // Otherwise the alphabetically first anchor with that stem, so every scan picks the same
        // one. The bare name is used when there is none.
        String anchor = known.stream().filter(mob -> stem(mob).equals(name)).sorted().findFirst().orElse(name);
        return new Classification(Category.MOBS, anchor);
    }

    /** True when a registered block has an item of the same id. */
    private static boolean isBlockItem(String namespace, String name) {
        Identifier id = Ids.tryBuild(namespace, name);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        // True for stone. Not for wall_torch, whose item has a different id.
        return block != null && id.equals(BuiltInRegistries.ITEM.getKey(block.asItem()));
    }

    private static Classification armor(String file) {
        String material = MobNames.normalize(stem(file));
        int layer = material.indexOf("_layer");
        // diamond_layer_1 gives armor/diamond. A name starting with "_layer" is kept whole.
        return new Classification(Category.ITEMS, "armor/" + (layer > 0 ? material.substring(0, layer) : material));
    }

    /** A block name with a wall variant (wall_torch, oak_wall_sign) folded into its base block. */
    private static String block(String name, Set<String> known) {
        String block = matchAnchor(name, known);
        // oak_wall_sign becomes oak_sign and wall_torch becomes torch, but only when the folded
        // name is a known block.
        for (String folded : new String[] {block.replace("_wall_", "_"), block.replaceFirst("^wall_", "")}) {
            if (!folded.equals(block) && known.contains(folded))
                return folded;
        }
        return block;
    }

    /** The path under the first of the folders it lies in, without extension; null when in none. */
    private static @Nullable String under(String path, String[] folders) {
        for (String folder : folders) {
            if (path.startsWith(folder))
                return withoutExtension(path.substring(folder.length()));
        }
        return null;
    }

    /** Mob object name of an entity texture ({@code creeper/creeper} for creeper2.png or creeper_e.png), or null. */
    public static @Nullable String mobAnchor(String path) {
        // Only .png textures have a mob anchor.
        String relative = path.endsWith(".png") ? under(path, VariantPaths.ALL_ROOTS) : null;
        return relative == null ? null : mobName(relative);
    }

    private static String mobName(String relative) {
        String folder = parent(relative);
        String name = MobNames.normalize(stem(relative));
        // The folder is kept, so textures with the same name in different folders stay separate
        // objects.
        return folder.isEmpty() ? name : folder + "/" + name;
    }

    /** Name of a {@code <folder>/<name>.json} file, or null for other files. */
    public static @Nullable String anchorName(String path, String folder) {
        // blockstates/stone.json with folder "blockstates" gives "stone"; subfolders stay in the
        // name.
        return path.startsWith(folder + "/") && path.endsWith(".json")
                ? withoutExtension(path.substring(folder.length() + 1)) : null;
    }

    /**
     * The longest known name that is the name or a part of it before a '_' (stone_slab for
     * stone_slab_top); the name itself when none is known.
     */
    public static String matchAnchor(String name, Set<String> known) {
        // stone_slab_top tries stone_slab_top, then stone_slab, then stone. The loop stops when no
        // '_' is left, or at a leading '_', so the empty prefix is never tried.
        for (int end = name.length(); end > 0; end = name.lastIndexOf('_', end - 1)) {
            String candidate = name.substring(0, end);
            if (known.contains(candidate))
                return candidate;
        }
        return name;
    }

    /** Folder of a path, empty at the top. */
    public static String parent(String path) {
        int slash = path.lastIndexOf('/');
        // a/b/c.png gives a/b.
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** File name without extension. */
    public static String stem(String path) {
        String name = withoutExtension(path);
        // a/b.png gives b.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** Path without its extension; a metadata file ({@code x.png.mcmeta}) loses both. */
    public static String withoutExtension(String path) {
        // x.png.mcmeta loses .mcmeta here and .png below.
        for (String meta : new String[] {".mcmeta", ".moremcmeta"}) {
            if (path.endsWith(meta))
                path = path.substring(0, path.length() - meta.length());
        }
        int dot = path.lastIndexOf('.');
        // Only a dot after the last slash counts, so a.b/c stays whole. The path ".png" gives "".
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }
}
