package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.util.Ids;
import com.mg37.texturemixer.util.Images;
import com.mg37.texturemixer.variant.VariantPaths;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Redirects entity texture requests to the previewed texture while a redirection is active.
 */
public final class PreviewTextures {
    /** The companions an entity ships, named as the base texture name plus the suffix. */
    public static final String[] COMPANION_SUFFIXES = {"_blink", "_blink2", "_e"};

    /**
     * Registered on first use by transparentTexture().
     */
    private static final Identifier TRANSPARENT = TextureMixer.id("preview/transparent");

    /**
     * Set only after registration returns, so a failed registration is attempted again on the next
     * call.
     */
    private static boolean transparentRegistered;

    /** null while no redirection is active, otherwise the live redirection. */
    @Nullable
    private static Map<Identifier, Identifier> active;

    private PreviewTextures() {
    }

    /**
     * The textures declared by every variant number, under every texture root, are redirected to the
     * one being previewed, and their companions to the given companion where one exists. Without
     * one, blink companions take the target itself and the others a transparent texture.
     *
     * @param companion the texture to use for one companion suffix, or null when there is none
     */
    public static Map<Identifier, Identifier> remap(final Identifier base, final int maxVariant, final Identifier target,
            final Function<String, @Nullable Identifier> companion) {
        final Map<Identifier, Identifier> remap = new HashMap<>();
        final String path = VariantPaths.relativePath(base);
        if (path == null) {
            // Not under a known texture root: only the base itself can map.
            remap.put(base, target);
            return remap;
        }
        // A maxVariant of 0 or below still covers variant 1.
        for (int variant = 1; variant <= Math.max(1, maxVariant); variant++) {
            final Identifier declared = Identifier.tryParse(VariantPaths.withVariantSuffix(base.toString(), variant));
            // Variant names that do not parse as identifiers are skipped.
            if (declared == null) {
                continue;
            }
            // Only VANILLA_ROOT's length is cut off, so the declared path is taken to begin with
            // that root.
            final String declaredPath = declared.getPath().substring(VariantPaths.VANILLA_ROOT.length());
            for (final String root : VariantPaths.ALL_ROOTS) {
                // Each root gets the same relative path in the base's namespace.
                final Identifier rooted = Ids.tryBuild(base.getNamespace(), root + declaredPath);
                if (rooted != null) {
                    remap.put(rooted, target);
                }
            }
        }
        // Companions follow their base across every root the base is declared under.
        final List<Identifier> sources = List.copyOf(remap.keySet());
        for (final String suffix : COMPANION_SUFFIXES) {
            Identifier companionTarget = companion.apply(suffix);
            if (companionTarget == null) {
                // "_blink" and "_blink2" fall back to the target; "_e" falls back to the
                // transparent texture.
                companionTarget = suffix.startsWith("_blink") ? target : transparentTexture();
            }
            for (final Identifier source : sources) {
                final Identifier companionSource = companion(source, suffix);
                if (companionSource != null) {
                    remap.put(companionSource, companionTarget);
                }
            }
        }
        return remap;
    }

    /**
     * The companion of a source texture: the same name plus the suffix, in the source's own
     * namespace, or null when the source is not a .png.
     */
    @Nullable
    public static Identifier companion(final Identifier source, final String suffix) {
        final String path = source.getPath();
        if (!path.endsWith(".png")) {
            return null;
        }
        // For example "textures/entity/cow.png" with "_e" gives "textures/entity/cow_e.png"; the 4
        // removed characters are ".png".
        return Ids.tryBuild(source.getNamespace(), path.substring(0, path.length() - 4) + suffix + ".png");
    }

    /**
     * A single transparent pixel, registered once: a layer pointed at it draws nothing.
     */
    public static Identifier transparentTexture() {
        if (!transparentRegistered) {
            final NativeImage image = new NativeImage(1, 1, true);
            // An ARGB value of 0 has zero alpha, so the pixel is fully transparent.
            Images.setArgb(image, 0, 0, 0);
            Minecraft.getInstance().getTextureManager().register(TRANSPARENT,
                    Images.texture(() -> "Texture Mixer transparent", image));
            transparentRegistered = true;
        }
        return TRANSPARENT;
    }

    public static void begin(final Map<Identifier, Identifier> remap) {
        // The map is kept as given, not copied, so later changes to it show in remap().
        active = remap;
    }

    public static void end() {
        active = null;
    }

    /** The identifier a texture request actually resolves to. */
    public static Identifier remap(final Identifier id) {
        // The field is read once so the null check and the lookup use the same map.
        final Map<Identifier, Identifier> remap = active;
        if (remap == null) {
            return id;
        }
        final Identifier target = remap.get(id);
        // Identifiers without an entry resolve to themselves.
        return target != null ? target : id;
    }
}
