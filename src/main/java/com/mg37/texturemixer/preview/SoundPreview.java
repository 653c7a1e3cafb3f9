package com.mg37.texturemixer.preview;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.SoundBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import org.jetbrains.annotations.Nullable;

/**
 * Plays one OGG file of a pack through the game's sound device, decoded with JOrbis; one sound at a time.
 */
public final class SoundPreview {
    /**
     * One channel for the whole class: a new sound always replaces the old.
     */
    private static @Nullable Channel channel;
    /** The buffer {@link #channel} plays; its copy on the sound device is freed when it stops. */
    private static @Nullable SoundBuffer attached;

    private SoundPreview() {}

    /** Stops what is playing and plays the OGG; false when it cannot be decoded or played. */
    public static boolean play(byte[] bytes) {
        // The previous sound is stopped and freed first, even when the new one then fails to
        // decode or play.
        stop();
        SoundBuffer buffer;
        try {
            buffer = decode(bytes);
        } catch (RuntimeException e) { // JOrbis throws on some corrupt streams
            buffer = null;
        }
        // A null channel means no sound source was available; nothing is kept then.
        Channel created = buffer == null ? null : Channel.create();
        if (created == null) return false;
        created.attachStaticBuffer(buffer);
        created.play();
        channel = created;
        attached = buffer;
        return true;
    }

    public static boolean isPlaying() {
        return channel != null && !channel.stopped();
    }

    public static void stop() {
        if (channel != null) {
            channel.stop();
            channel.destroy();
            channel = null;
            // attached is non-null whenever channel is, since play() sets both together.
            attached.discardAlBuffer();
            attached = null;
        }
    }

    /** The OGG Vorbis stream as 16-bit little-endian PCM, or null when it is not one or holds no sound. */
    private static @Nullable SoundBuffer decode(byte[] bytes) {
        SyncState sync = new SyncState();
        StreamState stream = new StreamState();
        Page page = new Page();
        Packet packet = new Packet();
        Info info = new Info();
        Comment comment = new Comment();
        sync.init();
        info.init();
        comment.init();
        // The whole file is handed to the sync state at once; buffer() returns where in sync.data
        // to copy it.
        int offset = sync.buffer(bytes.length);
        System.arraycopy(bytes, 0, sync.data, offset, bytes.length);
        sync.wrote(bytes.length);
        // The three Vorbis headers: identification, comment, setup.
        int headers = 0;
        // Headers may span several pages; the stream takes the serial number of the first page.
        while (headers < 3) {
            // Running out of pages before the three headers means a truncated stream or not Ogg
            // Vorbis.
            if (sync.pageout(page) != 1) return null;
            if (headers == 0) stream.init(page.serialno());
            if (stream.pagein(page) < 0) return null;
            while (headers < 3 && stream.packetout(packet) == 1) {
                if (info.synthesis_headerin(comment, packet) < 0) return null;
                headers++;
            }
        }
        DspState dsp = new DspState();
        dsp.synthesis_init(info);
        Block block = new Block(dsp);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        float[][][] pcm = new float[1][][];
        int[] index = new int[info.channels];
        int result;
        // 0 means no whole page is left; a negative result, a gap in the data, skips that page.
        while ((result = sync.pageout(page)) != 0) {
            if (result < 0 || stream.pagein(page) < 0) continue;
            while ((result = stream.packetout(packet)) != 0) {
                // Packets that are lost or fail synthesis are skipped, not fatal.
                if (result < 0 || block.synthesis(packet) != 0) continue;
                dsp.synthesis_blockin(block);
                int samples;
                while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
                    for (int i = 0; i < samples; i++) {
                        for (int c = 0; c < info.channels; c++) {
                            // Float samples near -1..1 become 16-bit: 1.0 gives 32767; values past
                            // full scale are clamped.
                            int value = Math.max(-32768, Math.min(32767, (int) (pcm[0][c][index[c] + i] * 32767)));
                            // Low byte first, since ByteArrayOutputStream keeps only the low 8
                            // bits of each write; channels are interleaved per sample.
                            out.write(value);
                            out.write(value >> 8);
                        }
                    }
                    // Tells the DSP how many samples were used, so the next pcmout call returns
                    // new ones.
                    dsp.synthesis_read(samples);
                }
            }
        }
        if (out.size() == 0) return null;
        ByteBuffer data = ByteBuffer.allocateDirect(out.size()).order(ByteOrder.LITTLE_ENDIAN).put(out.toByteArray());
        // Flipped so the buffer reads from 0 to the data's end.
        data.flip();
        // Signed 16-bit, little-endian (bigEndian false), matching the bytes written above.
        return new SoundBuffer(data, new AudioFormat(info.rate, 16, info.channels, true, false));
    }
}
