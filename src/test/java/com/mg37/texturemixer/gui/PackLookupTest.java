/*
 * Checks that PackLookup reads files from one named pack only, or from the loaded resources when
 * given null. It also checks that PackPreviewTextures builds a preview from a pack's own PNG, with
 * the frame height taken from that pack's own mcmeta.
 */
package com.mg37.texturemixer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.util.Ids;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackLookupTest {
    @Test
    void readsOnlyTheNamedPack(@TempDir Path dir) throws Exception {
        Identifier fire = Ids.of("minecraft", "textures/block/fire.png");
        Identifier lava = Ids.of("minecraft", "textures/block/lava.png");
        Identifier fireMeta = Ids.of("minecraft", fire.getPath() + ".mcmeta");
        Identifier lavaMeta = Ids.of("minecraft", lava.getPath() + ".mcmeta");
        byte[] strip = TestPacks.png(16, 64);
        // Pack low has the fire strip and an mcmeta with height 8. Pack top, loaded above it, has
        // only an empty fire mcmeta plus the lava strip with width 4.
        TestPacks.load(TestPacks.pack(dir, "low", fire.getPath(), strip, fireMeta.getPath(), "{\"animation\":{\"height\":8}}"),
                TestPacks.pack(dir, "top", fireMeta.getPath(), "{}", lava.getPath(), strip,
                        lavaMeta.getPath(), "{\"animation\":{\"width\":4}}"));

        PackLookup low = PackLookup.of("low");
        assertArrayEquals(strip, low.read(fire));
        assertTrue(low.inPack(fireMeta));
        assertNull(low.read(lava));
        assertFalse(low.inPack(lava));
        // No pack: the loaded resources, top copy.
        assertArrayEquals("{}".getBytes(StandardCharsets.UTF_8), PackLookup.of(null).read(fireMeta));
        assertTrue(PackLookup.of(null).inPack(lava));
        // An unknown pack name simply finds nothing.
        assertFalse(PackLookup.of("gone").inPack(fire));

        // A preview is of the pack's own PNG, with the frame size of its own mcmeta (else square frames).
        assertEquals(8, PackPreviewTextures.get("low", fire).frameHeight());
        // With only a width of 4 given, frames are square, so the frame height is also 4.
        assertEquals(4, PackPreviewTextures.get("top", lava).frameHeight());
        // A pack without the PNG gives no preview, even where it has the texture's mcmeta, as top
        // does for fire.
        assertNull(PackPreviewTextures.get("low", lava));
        assertNull(PackPreviewTextures.get("top", fire));
        PackPreviewTextures.clear();
    }
}
