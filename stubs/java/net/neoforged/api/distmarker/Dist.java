// Stand-in for NeoForge's Dist: the physical side a mod is loaded on.
package net.neoforged.api.distmarker;

public enum Dist {
    /**
     * Only CLIENT here; NeoForge's Dist also has DEDICATED_SERVER.
     */
    CLIENT
}
