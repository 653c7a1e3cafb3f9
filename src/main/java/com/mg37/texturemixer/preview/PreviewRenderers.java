package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.compat.Platform;
import com.mg37.texturemixer.mixin.EntityRenderDispatcherAccessor;
import com.mg37.texturemixer.mixin.EntityRenderersAccessor;
import com.mg37.texturemixer.pack.PreviewPack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;

import org.jetbrains.annotations.Nullable;

/**
 * Bakes entity renderers while preview model files are mounted, so custom entity models show in the
 * preview. Each renderer is built against the live dispatcher's shared context - entity models,
 * atlases, resolvers - so it changes only what the files change.
 */
public final class PreviewRenderers {
    /**
     * An empty Optional marks a renderer that could not be built, so that build is not retried
     * until clear().
     */
    private static final Map<String, Optional<EntityRenderer<?, ?>>> CACHE = new HashMap<>();

    @Nullable
    private static EntityType<?> activeType;
    @Nullable
    private static EntityRenderer<?, ?> activeRenderer;

    private PreviewRenderers() {
    }

    /** Custom entity models come from Entity Model Features; without it no renderer is baked. */
    public static boolean modelsCanDiffer() {
        return Platform.isModLoaded("entity_model_features");
    }

    /** The staged renderer for a type, or {@code null} when the live one should be used. */
    @Nullable
    public static EntityRenderer<?, ?> active(@Nullable final EntityType<?> type) {
        // A null type never matches, even when nothing is staged.
        return type != null && type == activeType ? activeRenderer : null;
    }

    /** Present {@code renderer} to the dispatcher instead of the live one. */
    public static void begin(final EntityType<?> type, final EntityRenderer<?, ?> renderer) {
        activeType = type;
        activeRenderer = renderer;
    }

    public static void end() {
        activeType = null;
        activeRenderer = null;
    }

    /**
     * The renderer for the given files, cached by type, key and, for players, skin model.
     *
     * @param cacheKey the cache key of this set of model files
     * @return a fresh renderer, or {@code null} when the live one should stay: EMF is absent, there
     *         are no model files, the type has no renderer, or the build failed
     */
    @Nullable
    public static EntityRenderer<?, ?> bake(final EntityType<?> type, final String cacheKey,
            final Map<String, byte[]> files) {
        // These early returns are not cached, so installing EMF or adding files takes effect on
        // the next call.
        if (files.isEmpty() || !modelsCanDiffer()) {
            return null;
        }
        // Players get a separate entry per skin model, because their renderer is picked by skin
        // model in create().
        final String skinSalt = PlayerPreview.isPlayer(type) ? "|" + PlayerPreview.skinModel() : "";
        // computeIfAbsent stores nothing for a null result, so the result is wrapped to keep
        // failures cached as well.
        return CACHE.computeIfAbsent(type + "|" + cacheKey + skinSalt, key ->
                Optional.ofNullable(create(type, files))).orElse(null);
    }

    /** Drop every baked renderer. */
    public static void clear() {
        CACHE.clear();
        // Also unstages any active renderer, so a dropped renderer is not presented afterwards.
        end();
    }

    /** Run {@code action} with the model files mounted, and make sure they come back off. */
    public static void withModelFiles(final Map<String, byte[]> files, final Runnable action) {
        try {
            // EMF caches are cleared after writing so the new files are read. If writing fails,
            // the action does not run and the failure is only logged.
            PreviewPack.write(files);
            EmfCompat.clearFileCaches();
            action.run();
        } catch (final IOException e) {
            TextureMixer.LOGGER.warn("Could not write the preview models", e);
        } finally {
            // Runs even when the action throws, so no model files stay mounted afterwards.
            PreviewPack.clearFiles();
            EmfCompat.clearFileCaches();
        }
    }

    @Nullable
    private static EntityRenderer<?, ?> create(final EntityType<?> type, final Map<String, byte[]> files) {
        final EntityRendererProvider<?> provider = EntityRenderersAccessor.texturemixer$providers().get(type);
        // A player has no provider of its own; its renderers are built per skin model below.
        if (provider == null && !PlayerPreview.isPlayer(type)) {
            return null;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        final EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        final EntityRenderDispatcherAccessor parts = (EntityRenderDispatcherAccessor) dispatcher;
        try {
            // The files stay mounted only while the renderer is built, then come off in finally.
            PreviewPack.write(files);
            EmfCompat.clearFileCaches();
            final EntityRendererProvider.Context context = new EntityRendererProvider.Context(dispatcher,
                    parts.texturemixer$blockModelResolver(), parts.texturemixer$itemModelResolver(),
                    parts.texturemixer$mapRenderer(), minecraft.getResourceManager(),
                    parts.texturemixer$entityModels().get(), parts.texturemixer$equipmentAssets(),
                    parts.texturemixer$atlasManager(), parts.texturemixer$font(),
                    parts.texturemixer$playerSkinRenderCache());
            if (provider == null) {
                // Every avatar renderer is built for this context, then only the one for the
                // current skin is kept.
                final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> avatars =
                        EntityRenderers.createAvatarRenderers(context);
                final var avatar = avatars.get(PlayerPreview.skin().model());
                // Without a renderer for the skin's model, the wide one stands in.
                return avatar != null ? avatar : avatars.get(PlayerModelType.WIDE);
            }
            return provider.create(context);
        } catch (final Exception | LinkageError e) {
            // Any failure falls back to the live renderer instead of propagating.
            TextureMixer.LOGGER.warn("Could not build the preview model of {}", EntityType.getKey(type), e);
            return null;
        } finally {
            PreviewPack.clearFiles();
            EmfCompat.clearFileCaches();
        }
    }
}
