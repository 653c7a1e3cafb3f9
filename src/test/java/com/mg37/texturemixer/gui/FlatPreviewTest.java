package com.mg37.texturemixer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mg37.texturemixer.TestPacks;
import com.mg37.texturemixer.util.Ids;

import java.util.List;

import org.junit.jupiter.api.Test;

class FlatPreviewTest {
    private static final PickerTab.Box BOX = new PickerTab.Box(10, 20, 100, 60);

    @Test
    void fitsOneSquareFrameWithSquarePixels() {
        // A strip fits by its frame, not by its height.
        assertArrayEquals(new int[] {36, 26, 48, 48}, FlatPreview.area(16, 64, BOX));
        // Too big for the box: shrunk, still square.
        assertArrayEquals(new int[] {30, 20, 60, 60}, FlatPreview.area(512, 512, BOX));
        // Wider than tall: the whole texture is the frame.
        assertArrayEquals(new int[] {28, 34, 64, 32}, FlatPreview.area(64, 32, BOX));

        TestPacks.UvGraphics graphics = new TestPacks.UvGraphics();
        // A frame past the strip's end shows its last one.
        FlatPreview.draw(graphics, Ids.of("minecraft", "x.png"), 16, 64, 9, BOX);
        // Frame 9 of four clamps to the fourth.
        assertEquals(List.of("36,26 48x48 0.75-1.0"), graphics.blits);
    }
}
