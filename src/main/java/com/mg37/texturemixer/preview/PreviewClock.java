package com.mg37.texturemixer.preview;

/**
 * The time mob previews animate by: client ticks counted by the tick listener, and the part of
 * the next tick gone since.
 */
public final class PreviewClock {
    /**
     * 20 ticks a second, so one tick is 50 ms.
     */
    private static final float NANOS_PER_TICK = 50_000_000.0f;

    private static int ticks;
    private static long lastTick = System.nanoTime();

    private PreviewClock() {
    }

    /** Called at the end of every client tick. */
    public static void tick() {
        ticks++;
        lastTick = System.nanoTime();
    }

    public static int ticks() {
        return ticks;
    }

    public static float partialTick() {
        // Capped at 1, so a stalled tick does not run animations ahead. Example: 25 ms after a
        // tick gives 0.5.
        return Math.min(1.0f, (System.nanoTime() - lastTick) / NANOS_PER_TICK);
    }
}
