// Stand-in for Mojang's SoundBuffer: PCM samples with their format, ready for a channel.
package com.mojang.blaze3d.audio;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public class SoundBuffer {
    final ByteBuffer data;
    final AudioFormat format;

    public SoundBuffer(ByteBuffer data, AudioFormat format) {
        this.data = data;
        this.format = format;
    }

    /** Frees the buffer's copy on the sound device; the stand-in device holds none. */
    public void discardAlBuffer() {}
}
