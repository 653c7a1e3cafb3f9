package com.mg37.texturemixer.variant;

import com.mg37.texturemixer.util.Ids;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Pure path arithmetic for entity textures and their variants.
 */
public final class VariantPaths {
    /** Root folder of vanilla entity textures. */
    public static final String VANILLA_ROOT = "textures/entity/";

    public static final String OPTIFINE_ROOT = "optifine/random/entity/";
    public static final String OLD_OPTIFINE_ROOT = "optifine/mob/";
    public static final String ETF_ROOT = "etf/random/entity/";

    /** Every root folder entity textures and their variants may live under. */
    public static final String[] ALL_ROOTS = {VANILLA_ROOT, OPTIFINE_ROOT, OLD_OPTIFINE_ROOT, ETF_ROOT};

    private VariantPaths() {}

    /** {@code "creeper/creeper"} for {@code textures/entity/creeper/creeper.png}. */
    @Nullable
    public static String relativePath(Identifier texture) {
        String path = texture.getPath();
        // Both the vanilla prefix and the .png suffix are required, so textures under the other
        // roots return null.
        if (!path.startsWith(VANILLA_ROOT) || !path.endsWith(".png")) {
            return null;
        }
        return path.substring(VANILLA_ROOT.length(), path.length() - ".png".length());
    }

    public static Identifier vanillaTexture(String namespace, String relativePath) {
        // Inverse of relativePath: ("minecraft", "creeper/creeper") gives
        // minecraft:textures/entity/creeper/creeper.png.
        return Ids.of(namespace, VANILLA_ROOT + relativePath + ".png");
    }

    /**
     * Name of variant {@code variant} for a base filename without a number, e.g.
     * {@code "creeper.png"} becomes {@code "creeper3.png"}; numbered bases like
     * {@code "sheep1.png"} get the number after a dot instead, e.g.
     * {@code "sheep1.3.png"}. Variants below 2 return the base name unchanged.
     */
    public static String withVariantSuffix(String vanillaId, int variant) {
        // Variant 1 and anything lower is the base texture itself.
        if (variant < 2) {
            return vanillaId;
        }
        // Must match the whole name, non-digits then digits then .png; "a1b.png" does not match
        // and becomes "a1b3.png".
        if (vanillaId.matches("\\D+\\d+\\.png")) {
            // String.replace changes every ".png" in the name, not only the last one.
            return vanillaId.replace(".png", "." + variant + ".png");
        }
        return vanillaId.replace(".png", variant + ".png");
    }
}
