package com.mg37.texturemixer.preview;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jogg.Buffer;
import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SoundPreviewTest {
    /**
     * Vorbis headers as type, then (value, bits) pairs: mono 1 Hz (the blocks of silence last minutes, far longer than a test);
     * one scalar book, floor 1, residue 0, one mode.
     */
    private static final int[][] HEADERS = {
            {1, 0, 32, 1, 8, 1, 32, 0, 32, 0, 32, 0, 32, 8, 4, 8, 4, 1, 1},
            {3, 0, 32, 0, 32, 1, 1},
            {5, 0, 8, 0x564342, 24, 1, 16, 2, 24, 0, 16, 0, 28, 1, 16, 0, 7, 7, 4, 0, 22, 0, 24, 0, 24, 0, 24,
                    0, 18, 0, 22, 0, 28, 0, 8, 0, 31, 0, 8, 1, 1}};

    @Test
    void playsOggAndRefusesAnythingElse() {
        byte[] ogg = silentOgg();
        assertTrue(SoundPreview.play(ogg));
        assertTrue(SoundPreview.isPlaying());
        SoundPreview.stop();
        assertFalse(SoundPreview.isPlaying());

        assertFalse(SoundPreview.play("not an ogg".getBytes(StandardCharsets.UTF_8)));
        // Cut inside the first page, and before the setup header.
        assertFalse(SoundPreview.play(Arrays.copyOf(ogg, 40)));
        assertFalse(SoundPreview.play(Arrays.copyOf(ogg, 102)));
    }

    /** The three headers and four empty blocks of silence, one page each. */
    private static byte[] silentOgg() {
        StreamState stream = new StreamState();
        stream.init(1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Seven packets: the three headers, then four one-byte audio packets of silence.
        for (int i = 0; i < 7; i++) {
            byte[] bytes = new byte[1];
            if (i < 3) {
                Buffer buffer = new Buffer();
                buffer.writeinit();
                buffer.write(HEADERS[i][0], 8);
                for (byte c : "vorbis".getBytes(StandardCharsets.US_ASCII)) buffer.write(c, 8);
                // Fields start at index 1, because index 0 is the packet type written above.
                for (int f = 1; f < HEADERS[i].length; f += 2) buffer.write(HEADERS[i][f], HEADERS[i][f + 1]);
                // Trimmed to the bytes written, since the backing array can be longer.
                bytes = Arrays.copyOf(buffer.buffer(), buffer.bytes());
            }
            Packet packet = new Packet();
            packet.packet_base = bytes;
            packet.bytes = bytes.length;
            stream.packetin(packet);
            Page page = new Page();
            // Flushing after each packet gives every packet a page of its own.
            while (stream.flush(page) != 0) {
                out.write(page.header_base, page.header, page.header_len);
                out.write(page.body_base, page.body, page.body_len);
            }
        }
        return out.toByteArray();
    }
}
