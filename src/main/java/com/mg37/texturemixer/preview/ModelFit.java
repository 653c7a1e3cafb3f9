package com.mg37.texturemixer.preview;

import org.joml.Vector3f;

/**
 * The framing of a mob preview: the posed model's extremes, sampled over a few frames so that
 * animated parts are caught, then frozen. Until a sample holds a point the entity's box frames it.
 */
public final class ModelFit {
    /** Frames sampled before the framing is frozen. */
    static final int SAMPLES = 8;
    /** Share of the preview box the model fills. */
    private static final float FILL = 0.8f;

    private final Vector3f min;
    private final Vector3f max;
    /**
     * Infinite bounds mean an empty sample: the first add sets both, and min.x greater than max.x
     * marks no points.
     */
    private final Vector3f sampleMin = new Vector3f(Float.POSITIVE_INFINITY);
    private final Vector3f sampleMax = new Vector3f(Float.NEGATIVE_INFINITY);
    private int samples;

    /** Framed by the entity's box, feet at 0, until the first sample. */
    public ModelFit(final float width, final float height) {
        this.min = new Vector3f(-width / 2.0f, 0.0f, -width / 2.0f);
        this.max = new Vector3f(width / 2.0f, height, width / 2.0f);
    }

    /** One point of the posed model, in the entity's space (y up, feet at 0). */
    public void add(final float x, final float y, final float z) {
        sampleMin.set(Math.min(sampleMin.x, x), Math.min(sampleMin.y, y), Math.min(sampleMin.z, z));
        sampleMax.set(Math.max(sampleMax.x, x), Math.max(sampleMax.y, y), Math.max(sampleMax.z, z));
    }

    /** Closes the frame's sample; a sample without points is dropped. */
    public void endSample() {
        // An empty sample leaves the framing and the sample count unchanged.
        if (sampleMin.x > sampleMax.x) {
            return;
        }
        // The first sample replaces the entity's box instead of merging with it, so the box never
        // widens the framing.
        if (samples == 0) {
            min.set(sampleMin);
            max.set(sampleMax);
        } else {
            // Later samples only widen the extremes, component by component.
            min.min(sampleMin);
            max.max(sampleMax);
        }
        samples++;
        sampleMin.set(Float.POSITIVE_INFINITY);
        sampleMax.set(Float.NEGATIVE_INFINITY);
    }

    /** Whether enough frames were sampled: the framing no longer changes. */
    public boolean frozen() {
        return samples >= SAMPLES;
    }

    /** Pixels per block that fit the model, turned any way about its vertical axis, into the box. */
    public float scale(final int width, final int height) {
        // The horizontal diagonal fits any yaw. Example: a 0.6 by 0.6 footprint, 1.8 tall, in a
        // 100 by 100 box gives across 0.849 and 0.8 × min(117.8, 55.6) = 44.4 pixels per block.
        final float across = (float) Math.hypot(max.x - min.x, max.z - min.z);
        final float tall = max.y - min.y;
        // The 0.01 floor keeps a flat or point-sized model from dividing by zero.
        return FILL * Math.min(width / Math.max(across, 0.01f), height / Math.max(tall, 0.01f));
    }

    /**
     * The translation that puts the model's centre on the preview's centre. A living renderer turns
     * the model half round (body rotation 0), so the centre's x and z are flipped.
     */
    public Vector3f offset() {
        return new Vector3f((min.x + max.x) / 2.0f, -(min.y + max.y) / 2.0f, (min.z + max.z) / 2.0f);
    }
}
