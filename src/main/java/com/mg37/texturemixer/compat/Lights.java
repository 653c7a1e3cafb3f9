package com.mg37.texturemixer.compat;

/**
 * Hook for entity-light handling when rendering entities in inventories.
 */
public final class Lights {
    /**
     * Static holder only. entityInInventory has no effect.
     */
    private Lights() {
    }

    /** Intentionally does nothing. */
    public static void entityInInventory() {
    }
}
