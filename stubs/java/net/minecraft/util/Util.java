// Stand-in for Minecraft's Util: the background executor. The host (and tests) may wait for it to
// run dry, so that what a reload started in the background is done before the next input.
package net.minecraft.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger RUNNING = new AtomicInteger();
    private static final Object IDLE = new Object();

    private Util() {
    }

    /**
     * Counts tasks so awaitIdle, absent from the game's Util, can wait until none run.
     */
    public static Executor backgroundExecutor() {
        return task -> {
            RUNNING.incrementAndGet();
            BACKGROUND.execute(() -> {
                try {
                    task.run();
                } finally {
                    synchronized (IDLE) {
                        RUNNING.decrementAndGet();
                        IDLE.notifyAll();
                    }
                }
            });
        };
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** Blocks until no background task is running. */
    public static void awaitIdle() throws InterruptedException {
        synchronized (IDLE) {
            while (RUNNING.get() > 0) {
                IDLE.wait();
            }
        }
    }
}
