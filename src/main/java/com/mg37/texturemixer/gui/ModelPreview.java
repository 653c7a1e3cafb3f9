package com.mg37.texturemixer.gui;

import com.mg37.texturemixer.preview.ModelPreviewRenderState;
import com.mg37.texturemixer.preview.ModelPreviewRenderState.RenderQuad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jetbrains.annotations.Nullable;

/**
 * A turnable 3-D preview of a model mesh: one mesh cached per key, centered and framed in the preview box.
 */
public final class ModelPreview {
    /** The angle the game shows block items at in the inventory (pitch, yaw). */
    private static final float GUI_PITCH = 30;
    private static final float GUI_YAW = 225;
    /** A three-quarter view for the world look. */
    private static final float WORLD_PITCH = 25;
    private static final float WORLD_YAW = -35;
    /** Share of the box the mesh's bounding sphere spans. */
    private static final float FILL = 0.8f;

    private final boolean inventory;
    /**
     * One mesh per cache key, kept until clear(), empty meshes included.
     */
    private final Map<String, Mesh> meshes = new HashMap<>();
    private @Nullable String shownKey;
    private float yaw;
    private float pitch;

    public ModelPreview() {
        this(false);
    }

    /** @param inventory frame meshes at the GUI item angle instead of the world look's */
    public ModelPreview(boolean inventory) {
        this.inventory = inventory;
    }

    /** A mesh moved to its center, with the radius that frames it and whether it is flat (an item's layers). */
    private record Mesh(List<RenderQuad> quads, float radius, boolean flat) {
        static Mesh of(@Nullable List<RenderQuad> quads) {
            // An empty mesh gets radius 1, so no division by zero can happen.
            if (quads == null || quads.isEmpty()) return new Mesh(List.of(), 1, false);
            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (RenderQuad quad : quads) {
                for (int i = 0; i < 12; i++) {
                    min[i % 3] = Math.min(min[i % 3], quad.positions()[i]);
                    max[i % 3] = Math.max(max[i % 3], quad.positions()[i]);
                }
            }
            List<RenderQuad> centered = new ArrayList<>(quads.size());
            for (RenderQuad quad : quads) {
                float[] positions = quad.positions().clone();
                // This centers the bounding box on the origin. The positions are cloned, so the
                // supplier's quads are left unchanged.
                for (int i = 0; i < 12; i++) positions[i] -= (min[i % 3] + max[i % 3]) / 2;
                centered.add(new RenderQuad(quad.texture(), quad.translucent(), positions, quad.uvs(), quad.normal(),
                        quad.color(), quad.cull()));
            }
            float dx = (max[0] - min[0]) / 2, dy = (max[1] - min[1]) / 2, dz = (max[2] - min[2]) / 2;
            // Item layers span only hundredths of a pixel in depth, so they fall under 0.05 of a
            // block.
            boolean flat = dz < 0.05f;
            // A flat mesh is framed by its larger half side; a solid one by half its diagonal,
            // e.g. a full cube gives about 0.866.
            float radius = flat ? Math.max(dx, dy) : (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The 0.01 floor keeps the scale finite for a mesh of one point.
            return new Mesh(List.copyOf(centered), Math.max(radius, 0.01f), flat);
        }
    }

    /**
     * Submits the cached mesh of the key (built by the supplier on first use) framed in the box.
     *
     * @return whether a model was drawn; false when the supplier found none
     */
    public boolean render(GuiGraphicsExtractor graphics, String cacheKey, Supplier<List<RenderQuad>> meshSupplier,
                          PickerTab.Box box) {
        // The supplier runs only on a key's first render.
        Mesh mesh = meshes.computeIfAbsent(cacheKey, key -> Mesh.of(meshSupplier.get()));
        if (mesh.quads().isEmpty()) return false;
        // The user's turn is kept while the same key stays shown.
        if (!cacheKey.equals(shownKey)) {
            // A new model starts at its framing angle; flat items face the viewer.
            shownKey = cacheKey;
            pitch = mesh.flat() ? 0 : inventory ? GUI_PITCH : WORLD_PITCH;
            yaw = mesh.flat() ? 0 : inventory ? GUI_YAW : WORLD_YAW;
        }
        // For example, a 100 by 80 box with radius 0.5 gives 80 * 0.8 / 2 / 0.5 = 64 pixels per
        // block.
        float scale = Math.min(box.width(), box.height()) * FILL / 2 / mesh.radius();
        graphics.submitPictureInPictureRenderState(new ModelPreviewRenderState(mesh.quads(), yaw, pitch, 0,
                box.x(), box.y(), box.x() + box.width(), box.y() + box.height(), scale));
        return true;
    }

    /** Turns the shown model: sideways drags turn it about the vertical, upward ones tilt it. */
    public void drag(double dragX, double dragY) {
        yaw += (float) dragX;
        // Pitch is clamped to ±90 so the model never flips over; yaw is unbounded.
        pitch = Math.max(-90, Math.min(90, pitch - (float) dragY));
    }

    /** Forgets every cached mesh. */
    public void clear() {
        meshes.clear();
        // Clearing shownKey makes the next render reset the angle.
        shownKey = null;
    }
}
