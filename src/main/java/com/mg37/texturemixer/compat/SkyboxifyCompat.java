package com.mg37.texturemixer.compat;

/**
 * Hook for Skyboxify's per-tick sky handling.
 */
public final class SkyboxifyCompat {
    /**
     * Static hook only, never instantiated.
     */
    private SkyboxifyCompat() {
    }

    /** Intentionally does nothing. */
    public static void tick() {
    }
}
