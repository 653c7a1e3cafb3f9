/*
 * Checks that the flat preview in ConflictTab shows the frame each pack would actually display for
 * a conflicting animated texture. Two packs supply the same glint texture, a scan of them feeds
 * the tab, and renderPreview draws into a UvGraphics that records each blit as "x,y wxh v0-v1".
 */
package com.mg37.texturemixer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.config.TextureMixerConfig;
import com.mg37.texturemixer.conflict.Category;
import com.mg37.texturemixer.conflict.ConflictScanner;
import com.mg37.texturemixer.scan.ScanManager;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConflictTabPreviewTest {
    @Test
    void previewShowsThePacksAnimationFrame(@TempDir Path dir) throws Exception {
        FMLPaths.setup(dir);
        TextureMixerConfig.reload();
        String glint = "textures/misc/enchanted_glint_item.png";
        // The lower pack animates four frames and always shows the last; the top one has two frames and no mcmeta.
        ResourceManager resources = TestPacks.load(
                TestPacks.pack(dir, "animated", glint, TestPacks.png(16, 64),
                        glint + ".mcmeta", "{\"animation\":{\"frames\":[3]}}"),
                TestPacks.pack(dir, "plain", glint, TestPacks.png(16, 32)));
        // The tab stages its choices in its own PendingChanges, and close() releases it when the
        // test ends.
        ConflictTab tab = new ConflictTab(Category.OTHER, new PendingChanges());
        tab.refresh(new ScanManager.ScanSnapshot(ConflictScanner.scan(resources, () -> false), Map.of()));
        String key = "other|minecraft:textures/misc/enchanted_glint_item";
        PickerTab.Box box = new PickerTab.Box(0, 0, 100, 100);

        TestPacks.UvGraphics plain = new TestPacks.UvGraphics();
        // With no choice made, the top "plain" pack is drawn. Its 16x32 PNG is two square frames,
        // so the first frame spans v 0 to 0.5.
        tab.renderPreview(plain, key, box, 0, 0);
        // Choice 1 selects the "animated" pack. Its mcmeta shows frame 3 of 16x64, the last of
        // four, so v runs from 0.75 to 1.0.
        tab.choose(key, 1);
        TestPacks.UvGraphics animated = new TestPacks.UvGraphics();
        tab.renderPreview(animated, key, box, 0, 0);
        tab.close();

        // A 100-pixel box less a 2-pixel inset on each side gives a 96x96 square drawn at 2,2.
        assertEquals(List.of("2,2 96x96 0.0-0.5"), plain.blits);
        assertEquals(List.of("2,2 96x96 0.75-1.0"), animated.blits);
    }
}
