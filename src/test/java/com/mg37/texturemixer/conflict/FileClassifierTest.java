/*
 * Checks how FileClassifier.classify assigns a pack file path in the minecraft namespace to an
 * object key. It uses a fixed Anchors in place of the scan's own. Each path is classified, must
 * give a result, and is turned into a "category|namespace:object" key through
 * ConflictScanner.objectKey. Files that belong to one block, item, mob, sound, GUI sprite or
 * particle should then share a key. Names missing from the anchor sets fall back to a registered
 * name or to the file's own path.
 */
package com.mg37.texturemixer.conflict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;

class FileClassifierTest {
    /** Anchors of a small vanilla set, without mod rules (the scan's own anchors are run in ScanManagerTest). */
    private static final FileClassifier.Anchors ANCHORS = new FileClassifier.Anchors() {
        @Override
        public @Nullable String ctmBlock(String namespace, String path) {
            return null;
        }

        @Override
        public FileClassifier.@Nullable Classification ruleObject(String namespace, String path) {
            return null;
        }

        @Override
        public Set<String> blocks(String namespace) {
            return Set.of("stone_slab", "torch", "wall_torch", "oak_sign", "oak_wall_sign");
        }

        @Override
        public Set<String> items(String namespace) {
            return Set.of("stone_slab", "diamond_sword", "bow", "torch", "oak_sign");
        }

        @Override
        public Set<String> particles(String namespace) {
            return Set.of("flame", "explosion");
        }

        @Override
        public Set<String> mobs(String namespace) {
            return Set.of();
        }
    };

    /**
     * Classifies one path and builds its key, failing with the path as the message when nothing is
     * found.
     */
    private static String key(String path) {
        FileClassifier.Classification found = FileClassifier.classify("minecraft", path, ANCHORS);
        assertNotNull(found, path);
        // A classification with a null namespace is keyed under "minecraft", the namespace every
        // path here is classified in.
        return ConflictScanner.objectKey(found.category(), found.namespace() == null ? "minecraft" : found.namespace(),
                found.object());
    }

    /**
     * Each path is also passed as the failure message, so a mismatch names the file that went
     * astray.
     */
    private static void assertFiled(String key, String... paths) {
        for (String path : paths)
            assertEquals(key, key(path), path);
    }

    @Test
    void blockFilesShareTheBlockObject() {
        // The "_top" model is filed under stone_slab, which is in the block set.
        assertFiled("blocks|minecraft:stone_slab", "models/block/stone_slab_top.json");
        // no anchors: a registered block with its item
        assertFiled("blocks|minecraft:dirt", "textures/item/dirt.png");
        // The wall variants are expected under torch and oak_sign, the standing names that are in
        // both the block and the item sets.
        assertFiled("blocks|minecraft:torch", "blockstates/wall_torch.json");
        assertFiled("blocks|minecraft:oak_sign", "blockstates/oak_wall_sign.json");
    }

    @Test
    void itemAndArmorFiles() {
        assertFiled("items|minecraft:diamond_sword", "items/diamond_sword.json", "models/item/diamond_sword.json",
                "textures/item/diamond_sword.png");
        // Numbered pulling frames land on bow, the item name left after the "_pulling_N" part.
        assertFiled("items|minecraft:bow", "textures/item/bow_pulling_0.png", "models/item/bow_pulling_2.json");
        // The equipment definition, the humanoid equipment texture and the old armor layer texture
        // all name the same armor/iron object.
        assertFiled("items|minecraft:armor/iron", "equipment/iron.json", "textures/entity/equipment/humanoid/iron.png",
                "textures/models/armor/iron_layer_1.png");
        assertFiled("items|minecraft:armor/leather", "textures/models/armor/leather_layer_2_overlay.png");
    }

    @Test
    void mobFilesAreNamedByTheirTexture() {
        // With no mobs in the anchors, the folder and file name under textures/entity still give
        // the mob key. A file directly under textures/entity has no folder and falls to other.
        assertFiled("mobs|minecraft:creeper/creeper_armor", "textures/entity/creeper/creeper_armor.png");
        // no entity of that name: other
        assertFiled("other|minecraft:textures/entity/shadow", "textures/entity/shadow.png");
    }

    @Test
    void soundGuiAndParticleFiles() {
        // The trailing digit of say1 is dropped so every numbered variant of a sound shares a key.
        // In records/11 the digits are the whole name and stay.
        assertFiled("sounds|minecraft:mob/creeper/say", "sounds/mob/creeper/say1.ogg");
        assertFiled("sounds|minecraft:records/11", "sounds/records/11.ogg");
        assertFiled("gui|minecraft:container/generic_54", "textures/gui/container/generic_54.png");
        // The sprites folder is left out of the key, and the .mcmeta shares the key of the PNG it
        // belongs to.
        assertFiled("gui|minecraft:hud/heart/full", "textures/gui/sprites/hud/heart/full.png",
                "textures/gui/sprites/hud/heart/full.png.mcmeta");
        assertFiled("particles|minecraft:flame", "particles/flame.json", "textures/particle/flame.png");
        // The frame suffix "_3" and "_0" is dropped. This also applies to generic, which is not in
        // the particle set.
        assertFiled("particles|minecraft:explosion", "textures/particle/explosion_3.png");
        assertFiled("particles|minecraft:generic", "textures/particle/generic_0.png");
    }

    @Test
    void otherFilesAreNamedByPath() {
        assertFiled("other|minecraft:textures/misc/enchanted_glint_item", "textures/misc/enchanted_glint_item.png",
                "textures/misc/enchanted_glint_item.png.mcmeta");
        // The optifine and mcpatcher folders share one key, and the numbered files in the sky
        // folder are grouped under that folder.
        assertFiled("other|minecraft:optifine/sky/world0", "optifine/sky/world0/sky1.properties",
                "mcpatcher/sky/world0/sky2.png");
        assertFiled("other|minecraft:optifine/color", "optifine/color.properties");
    }
}
