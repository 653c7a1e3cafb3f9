// Stand-in for Mojang's Channel: a source on the game's sound device. Nothing is heard; a played buffer
// counts as playing for as long as its PCM lasts, or until stopped.
package com.mojang.blaze3d.audio;

import org.jetbrains.annotations.Nullable;

public class Channel {
    private @Nullable SoundBuffer buffer;
    private long endMillis;

    /**
     * Never null here, unlike the game's, which gives null without a source.
     */
    public static @Nullable Channel create() {
        return new Channel();
    }

    public void attachStaticBuffer(SoundBuffer buffer) {
        this.buffer = buffer;
    }

    public void play() {
        if (buffer != null) {
            long frames = buffer.data.remaining() / buffer.format.getFrameSize();
            endMillis = System.currentTimeMillis() + (long) (frames * 1000L / buffer.format.getFrameRate());
        }
    }

    public void stop() {
        endMillis = 0;
    }

    public boolean stopped() {
        return System.currentTimeMillis() >= endMillis;
    }

    public void destroy() {
        stop();
        buffer = null;
    }
}
