package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.compat.Lights;
import com.mg37.texturemixer.preview.MobPreviewRenderState;
import com.mg37.texturemixer.preview.ModelFit;
import com.mg37.texturemixer.preview.PreviewClock;
import com.mg37.texturemixer.preview.PreviewEntities;
import com.mg37.texturemixer.preview.PreviewRenderers;
import com.mg37.texturemixer.preview.PreviewTextures;
import com.mg37.texturemixer.preview.StatelessMobs;
import com.mg37.texturemixer.variant.VariantEntry;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * The live mob of an entity texture, drawn with the textures (and models) a pack gives it and
 * turned by dragging. It is drawn from the type's entity in the preview level, or, when that
 * entity cannot be made, straight from its renderer's render state.
 */
public final class MobPreview {
    /** Walk cycle distance per tick, so legs move as in a slow walk. */
    private static final float WALK_SPEED = 0.4f;
    /** Radians turned per dragged pixel. */
    private static final float DRAG_SPEED = 0.02f;
    /**
     * The default -30 degrees shows the mob at a three-quarter angle rather than head-on.
     */
    private static final float DEFAULT_YAW = (float) Math.toRadians(-30.0);

    private float yaw = DEFAULT_YAW;
    private float pitch;
    @Nullable
    private String cacheKey;
    private Map<Identifier, Identifier> remap = Map.of();
    @Nullable
    private EntityRenderer<?, ?> renderer;
    @Nullable
    private ModelFit fit;
    private boolean fitStateless;

    /**
     * Submits the entry's mob, redrawn from scratch whenever the cache key changes.
     *
     * @param followMouse whether the mob turns toward the mouse instead of by dragging
     * @param models the entity model files to bake the renderer with (pack path to bytes), or null
     *        to draw with the live models
     * @param cacheKey names the textures and models; they are asked for again when it changes
     * @param textures the textures to draw with instead of the loaded ones: the entry's texture and
     *        its companions (named as the texture plus a suffix) to the textures to show
     * @return whether a mob was submitted
     */
    public boolean render(GuiGraphicsExtractor graphics, VariantEntry entry, boolean followMouse,
            @Nullable Map<String, byte[]> models, String cacheKey, Supplier<Map<Identifier, Identifier>> textures,
            PickerTab.Box box, int mouseX, int mouseY) {
        EntityType<?> type = entry.entityType();
        if (type == null) return false;
        // Textures are fetched and models baked only when the key changes, not every frame. The
        // fit is reset because a new renderer can change the size.
        if (!cacheKey.equals(this.cacheKey)) {
            this.cacheKey = cacheKey;
            remap = remap(entry, textures.get());
            // With no models, the live renderer is used (see entityState).
            renderer = models == null ? null : PreviewRenderers.bake(type, cacheKey, models);
            fit = null;
        }
        // Fractional ticks, so the animation moves smoothly between ticks.
        float age = PreviewClock.ticks() + PreviewClock.partialTick();
        EntityRenderState state = entityState(type, age);
        // Stateless when there is no usable preview entity; the state then comes straight from the
        // renderer.
        boolean stateless = state == null;
        if (stateless) {
            state = StatelessMobs.create(type, renderer);
            if (state == null) return false;
            // No entity sets the age here, so it is set by hand.
            state.ageInTicks = age;
        }
        state.entityType = type;
        if (state instanceof LivingEntityRenderState living) {
            // The walk cycle is driven by age: at age 100 the position is 40, at a constant speed
            // of 0.4.
            living.walkAnimationPos = age * WALK_SPEED;
            living.walkAnimationSpeed = WALK_SPEED;
        }
        // Entity and stateless states may report different bounding boxes, so switching between
        // them refits.
        if (fit == null || fitStateless != stateless) {
            fit = new ModelFit(state.boundingBoxWidth, state.boundingBoxHeight);
            fitStateless = stateless;
        }
        float turn = yaw;
        float tilt = pitch;
        if (followMouse) {
            // As the game's inventory turns its player toward the mouse.
            turn = (float) -Math.toRadians(Math.atan((box.x() + box.width() / 2.0f - mouseX) / 40.0f) * 20.0f);
            tilt = (float) Math.toRadians(Math.atan((box.y() + box.height() / 2.0f - mouseY) / 40.0f) * 20.0f);
        }
        // Flipped upright for the screen; the extra half turn faces the viewer, as the renderer turns
        // a body rotation of 0 away.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).rotateX(tilt).rotateY((float) Math.PI + turn);
        Lights.entityInInventory();
        graphics.submitPictureInPictureRenderState(new MobPreviewRenderState(state, stateless, rotation,
                new Quaternionf().rotateX(tilt), fit.offset(), remap, box.x(), box.y(), box.x() + box.width(),
                box.y() + box.height(), fit.scale(box.width(), box.height()), null, fit, renderer));
        return true;
    }

    /** The state of the type's preview entity this frame, or null when there is no entity to draw. */
    @Nullable
    private EntityRenderState entityState(EntityType<?> type, float age) {
        Entity entity = PreviewEntities.get(type);
        if (entity == null) return null;
        try {
            // The whole ticks go on the entity and the fraction becomes the partial tick, so
            // tick-driven animations follow the preview clock.
            entity.tickCount = (int) age;
            EntityRenderer<?, ?> source = renderer != null ? renderer
                    : Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
            return extract(source, entity, age - (int) age);
        } catch (RuntimeException | LinkageError e) {
            PreviewEntities.markBroken(type, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static EntityRenderState extract(EntityRenderer<?, ?> renderer, Entity entity, float partialTick) {
        // The wildcard renderer cannot take an Entity without this cast; the renderer was picked
        // for this entity or its type.
        return ((EntityRenderer<Entity, ?>) renderer).createRenderState(entity, partialTick);
    }

    /** The entry's texture, in every place it is declared, and its companions to the given textures. */
    private static Map<Identifier, Identifier> remap(VariantEntry entry, Map<Identifier, Identifier> textures) {
        Identifier base = entry.texture();
        Identifier target = textures.get(base);
        // No replacement for the base texture means no remapping, so the loaded textures are
        // drawn.
        if (target == null) return Map.of();
        // The highest variant number, or 1 when the entry lists no variants.
        int maxVariant = entry.variants().stream().mapToInt(VariantEntry.Variant::number).max().orElse(1);
        return PreviewTextures.remap(base, maxVariant, target, suffix -> {
            Identifier companion = PreviewTextures.companion(base, suffix);
            // A companion with no replacement maps to null and keeps its loaded texture.
            return companion == null ? null : textures.get(companion);
        });
    }

    public void drag(double dragX, double dragY) {
        yaw += (float) dragX * DRAG_SPEED;
        // Yaw is unbounded, but pitch is held to ±1.5 rad (about 86 degrees) so the mob never tips
        // over the top.
        pitch = Math.max(-1.5f, Math.min(1.5f, pitch + (float) dragY * DRAG_SPEED));
    }

    /** Forgets the shown mob, its baked renderers and its angle. */
    public void close() {
        cacheKey = null;
        remap = Map.of();
        renderer = null;
        fit = null;
        yaw = DEFAULT_YAW;
        pitch = 0.0f;
        // Also clears the baked renderers held by PreviewRenderers, so the next render bakes
        // again.
        PreviewRenderers.clear();
    }
}
