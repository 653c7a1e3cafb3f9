/*
 * Checks how MobPreview submits a mob for picture-in-picture drawing. The tests cover the texture
 * remap it builds for the browsed pack, the fit it samples over several frames before freezing,
 * and an entity type that cannot be constructed. Each frame uses a fresh GuiGraphicsExtractor and
 * reads back the one state render adds. The same MobPreview instance keeps its remap and fit
 * between calls for as long as the key stays the same.
 */
package com.mg37.texturemixer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.preview.MobPreviewRenderState;
import com.mg37.texturemixer.preview.MobPreviewRenderer;
import com.mg37.texturemixer.preview.PreviewLevel;
import com.mg37.texturemixer.preview.PreviewTextures;
import com.mg37.texturemixer.preview.StatelessMobs;
import com.mg37.texturemixer.variant.VariantEntry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MobPreviewTest {
    private static final PickerTab.Box BOX = new PickerTab.Box(300, 40, 120, 160);
    private static final Identifier CREEPER = Identifier.withDefaultNamespace("textures/entity/creeper/creeper.png");

    @BeforeAll
    static void game() throws InterruptedException {
        TestPacks.load();
        PreviewLevel.get();
        Util.awaitIdle();
        assertNotNull(PreviewLevel.get(), "the preview level is built in the background");
    }

    /**
     * Renders one frame and returns its render state, or null when nothing was drawn. A drawn
     * frame must add exactly one picture-in-picture state.
     */
    private static @Nullable MobPreviewRenderState frame(MobPreview preview, VariantEntry entry, String key,
            Map<Identifier, Identifier> textures) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        boolean drawn = preview.render(graphics, entry, false, null, key, () -> textures, BOX, 0, 0);
        assertEquals(drawn, graphics.pictureInPictureStates().size() == 1);
        return drawn ? (MobPreviewRenderState) graphics.pictureInPictureStates().get(0) : null;
    }

    private static Identifier id(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    @Test
    void submitsTheBrowsedPackTextureWithItsCompanionsAndRebuildsForAnotherPack() {
        VariantEntry entry = new VariantEntry(CREEPER, "creeper/creeper",
                List.of(new VariantEntry.Variant(1, CREEPER, "a")), EntityTypes.CREEPER);
        Identifier packA = Identifier.fromNamespaceAndPath("texturemixer", "preview/a/creeper");
        Identifier packAEmissive = Identifier.fromNamespaceAndPath("texturemixer", "preview/a/creeper_e");
        MobPreview preview = new MobPreview();
        // The texture map sends each vanilla texture to pack a's preview copy. The key ties the
        // cached remap to pack a and this texture.
        MobPreviewRenderState state = frame(preview, entry, "a|" + CREEPER,
                Map.of(CREEPER, packA, id("textures/entity/creeper/creeper_e.png"), packAEmissive));

        assertNotNull(state);
        assertEquals(EntityTypes.CREEPER, state.renderState().entityType);
        assertFalse(state.stateless(), "drawn from the creeper entity");
        Map<Identifier, Identifier> remap = state.remap();
        // The texture wherever a pack may declare it, its emissive layer to the pack's own, blinking to itself.
        assertEquals(packA, remap.get(CREEPER));
        // The same pack texture also covers the OptiFine and ETF random-entity paths a pack might
        // use for the creeper.
        assertEquals(packA, remap.get(id("optifine/random/entity/creeper/creeper.png")));
        assertEquals(packAEmissive, remap.get(id("textures/entity/creeper/creeper_e.png")));
        assertEquals(packAEmissive, remap.get(id("etf/random/entity/creeper/creeper_e.png")));
        // The blinking texture goes to the pack's base texture.
        assertEquals(packA, remap.get(id("textures/entity/creeper/creeper_blink.png")));
        // A second frame under the same key gets the very same remap object, even though it passes
        // an empty texture map.
        assertSame(remap, frame(preview, entry, "a|" + CREEPER, Map.of()).remap(), "kept while the key stays");

        // Another pack without an emissive layer: the loaded one must not show through.
        Identifier packB = Identifier.fromNamespaceAndPath("texturemixer", "preview/b/creeper");
        // A new key rebuilds the remap from pack b's map, which lacks the emissive texture.
        remap = frame(preview, entry, "b|" + CREEPER, Map.of(CREEPER, packB)).remap();
        assertEquals(packB, remap.get(CREEPER));
        // The missing emissive layer is pointed at a transparent texture, so pack a's emissive
        // layer cannot carry over.
        assertEquals(PreviewTextures.transparentTexture(), remap.get(id("textures/entity/creeper/creeper_e.png")));
        // Nothing of the pack to show: the loaded textures draw.
        assertEquals(Map.of(), frame(preview, entry, "c|" + CREEPER, Map.of()).remap());
    }

    @Test
    void framesTheMobFromItsPosedModelOverSomeFramesThenFreezes() {
        VariantEntry entry = new VariantEntry(CREEPER, "creeper/creeper", List.of(), EntityTypes.CREEPER);
        MobPreview preview = new MobPreview();
        MobPreviewRenderer renderer = new MobPreviewRenderer(Minecraft.getInstance().getEntityRenderDispatcher());
        // The fit starts unfrozen. Each renderer.prepare pass gives it more of the posed model to
        // measure, until a later frame finds it frozen.
        MobPreviewRenderState state = frame(preview, entry, "a", Map.of());
        int frames = 0;
        while (!state.fit().frozen()) {
            renderer.prepare(state, new GuiRenderState(), new FeatureRenderDispatcher(), 2);
            state = frame(preview, entry, "a", Map.of());
            // Fails after 100 frames rather than spinning forever if the fit never freezes.
            assertTrue(++frames < 100, "the framing freezes");
        }
        assertTrue(frames > 1, "sampled over several frames");
        // The stand-in creeper renderer has no model: its box, 0.6 by 1.8, is sampled and centred.
        EntityDimensions size = EntityTypes.CREEPER.getDimensions();
        // The mob is centred vertically, so the offset is half the creeper's 1.8 height, or -0.9.
        assertEquals(-size.height() / 2.0f, state.offset().y, 1e-5f);
        // The scale fits the horizontal diagonal into the width and the height into the box
        // height, with a 0.8 margin. For 120x160: 120 / hypot(0.6, 0.6) ≈ 141.4 and 160 / 1.8 ≈
        // 88.9, so the scale is 0.8 × 88.9 ≈ 71.1.
        assertEquals(0.8f * Math.min(BOX.width() / (float) Math.hypot(size.width(), size.width()),
                BOX.height() / size.height()), state.scale(), 1e-4f);
        // Once frozen, the same fit object is returned for the same key.
        assertSame(state.fit(), frame(preview, entry, "a", Map.of()).fit());
        assertFalse(frame(preview, entry, "b", Map.of()).fit().frozen(), "a new key samples again");
    }

    @Test
    void mobWhoseEntityCannotBeMadeIsDrawnStatelessAndNotMadeAgain() {
        AtomicInteger made = new AtomicInteger();
        // Registers a type whose factory counts its calls and always throws, so the preview can
        // never make the entity.
        EntityType<Entity> type = BuiltInRegistries.ENTITY_TYPE.register(
                Identifier.fromNamespaceAndPath("texturemixer", "unmakeable"),
                new EntityType<Entity>((self, level) -> {
                    made.incrementAndGet();
                    throw new IllegalStateException("needs a real world");
                }, EntityDimensions.scalable(1.0f, 2.0f)));
        Identifier texture = Identifier.fromNamespaceAndPath("texturemixer", "textures/entity/unmakeable.png");
        VariantEntry entry = new VariantEntry(texture, "unmakeable", List.of(), type);
        MobPreview preview = new MobPreview();
        // Keys a, a and b each draw the mob stateless from the type alone. The bounding box height
        // 2.0 comes from the type's dimensions.
        for (String key : List.of("a", "a", "b")) {
            MobPreviewRenderState state = frame(preview, entry, key, Map.of());
            assertTrue(state.stateless());
            assertEquals(type, state.renderState().entityType);
            assertEquals(2.0f, state.renderState().boundingBoxHeight);
        }
        // Only one attempt is made, even across the new key b, so the failure is remembered per
        // type rather than per key.
        assertEquals(1, made.get());

        // When drawing the stateless mob fails too (as the renderer reports it), it is not drawn again.
        StatelessMobs.markBroken(type, new IllegalStateException("cannot be drawn"));
        // Once the type is marked broken, render draws nothing and frame returns null.
        assertEquals(null, frame(preview, entry, "a", Map.of()));
    }
}
