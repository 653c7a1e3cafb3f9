package com.mg37.texturemixer.conflict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;

class FileClassifierTest {
    /** Anchors of a small vanilla set; CTM rules name glass, a CIT rule files its texture under the diamond sword. */
    private static final FileClassifier.Anchors ANCHORS = new FileClassifier.Anchors() {
        @Override
        public @Nullable String ctmBlock(String namespace, String path) {
            return path.startsWith("optifine/ctm/glass/") ? "glass" : null;
        }

        @Override
        public FileClassifier.@Nullable Classification ruleObject(String namespace, String path) {
            return path.equals("optifine/cit/fire.png")
                    ? new FileClassifier.Classification(Category.ITEMS, "diamond_sword", "minecraft") : null;
        }

        @Override
        public Set<String> blocks(String namespace) {
            return Set.of("stone", "stone_slab", "glass", "chest", "torch", "wall_torch", "oak_sign", "oak_wall_sign");
        }

        @Override
        public Set<String> items(String namespace) {
            return Set.of("stone", "stone_slab", "chest", "diamond_sword", "bow", "torch", "oak_sign");
        }

        @Override
        public Set<String> particles(String namespace) {
            return Set.of("flame", "explosion");
        }

        @Override
        public Set<String> mobs(String namespace) {
            return Set.of("creeper/creeper");
        }
    };

    private static String key(String path) {
        FileClassifier.Classification found = FileClassifier.classify("minecraft", path, ANCHORS);
        assertNotNull(found, path);
        return ConflictScanner.objectKey(found.category(), found.namespace() == null ? "minecraft" : found.namespace(),
                found.object());
    }

    private static void assertFiled(String key, String... paths) {
        for (String path : paths)
            assertEquals(key, key(path), path);
    }

    @Test
    void blockFilesShareTheBlockObject() {
        assertFiled("blocks|minecraft:stone", "blockstates/stone.json", "models/block/stone.json",
                "textures/block/stone.png", "textures/block/stone.png.mcmeta", "items/stone.json",
                "models/item/stone.json", "textures/item/stone.png");
        assertFiled("blocks|minecraft:stone_slab", "models/block/stone_slab_top.json");
        // no anchors: a registered block with its item
        assertFiled("blocks|minecraft:dirt", "textures/item/dirt.png");
        assertFiled("blocks|minecraft:chest", "textures/entity/chest/normal.png",
                "optifine/random/entity/chest/normal2.png", "emf/cem/chest.jem");
        assertFiled("blocks|minecraft:torch", "blockstates/wall_torch.json");
        assertFiled("blocks|minecraft:oak_sign", "blockstates/oak_wall_sign.json");
        assertFiled("blocks|minecraft:glass", "optifine/ctm/glass/glass.properties", "optifine/ctm/glass/0.png",
                "bettergrass/states/glass.json");
    }

    @Test
    void itemAndArmorFiles() {
        assertFiled("items|minecraft:diamond_sword", "items/diamond_sword.json", "models/item/diamond_sword.json",
                "textures/item/diamond_sword.png", "optifine/cit/fire.png");
        assertFiled("items|minecraft:bow", "textures/item/bow_pulling_0.png", "models/item/bow_pulling_2.json");
        assertFiled("items|minecraft:armor/iron", "equipment/iron.json", "textures/entity/equipment/humanoid/iron.png",
                "textures/models/armor/iron_layer_1.png");
        assertFiled("items|minecraft:armor/leather", "textures/models/armor/leather_layer_2_overlay.png");
    }

    @Test
    void mobFilesAreNamedByTheirTexture() {
        assertFiled("mobs|minecraft:creeper/creeper", "textures/entity/creeper/creeper.png",
                "optifine/random/entity/creeper/creeper2.png", "optifine/random/entity/creeper/creeper.properties",
                "etf/random/entity/creeper/creeper_e.png", "optifine/mob/creeper/creeper_blink.png",
                "emf/cem/creeper.jem", "emf/cem/creeper2.jem", "optifine/cem/creeper.properties");
        assertFiled("mobs|minecraft:creeper/creeper_armor", "textures/entity/creeper/creeper_armor.png");
        assertEquals("creeper/creeper", FileClassifier.mobAnchor("optifine/random/entity/creeper/creeper3.png"));
        // no entity of that name: other
        assertFiled("other|minecraft:textures/entity/shadow", "textures/entity/shadow.png");
    }

    @Test
    void soundGuiAndParticleFiles() {
        assertFiled("sounds|minecraft:mob/creeper/say", "sounds/mob/creeper/say1.ogg");
        assertFiled("sounds|minecraft:records/11", "sounds/records/11.ogg");
        assertFiled("gui|minecraft:container/generic_54", "textures/gui/container/generic_54.png");
        assertFiled("gui|minecraft:hud/heart/full", "textures/gui/sprites/hud/heart/full.png",
                "textures/gui/sprites/hud/heart/full.png.mcmeta");
        assertFiled("particles|minecraft:flame", "particles/flame.json", "textures/particle/flame.png");
        assertFiled("particles|minecraft:explosion", "textures/particle/explosion_3.png");
        assertFiled("particles|minecraft:generic", "textures/particle/generic_0.png");
    }

    @Test
    void otherFilesAreNamedByPath() {
        assertFiled("other|minecraft:textures/misc/enchanted_glint_item", "textures/misc/enchanted_glint_item.png",
                "textures/misc/enchanted_glint_item.png.mcmeta");
        assertFiled("other|minecraft:optifine/sky/world0", "optifine/sky/world0/sky1.properties",
                "mcpatcher/sky/world0/sky2.png");
        assertFiled("other|minecraft:optifine/color", "optifine/color.properties");
        // a CTM file whose rule names no known block
        assertFiled("other|minecraft:optifine/ctm/unknown/0", "optifine/ctm/unknown/0.png");
    }
}
