// Stand-in for Minecraft's PotionBrewing: brewing recipes (none here).
package net.minecraft.world.item.alchemy;

public final class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing();

    private PotionBrewing() {
    }
}
