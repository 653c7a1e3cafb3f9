package com.mg37.texturemixer.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/**
 * The tests share one listener, the global scan result and the config, so each one loads its own
 * packs and waits for its scan before reading them.
 */
class ModelFitTest {
    @Test
    void framesTheBoxUntilSampledThenTheUnionOfTheSamples() {
        ModelFit fit = new ModelFit(0.6f, 1.7f);
        assertEquals(new Vector3f(0.0f, -0.85f, 0.0f), fit.offset());
        // Height rules the box: 80 of 100 pixels over 1.7 gives about 47.06 per unit.
        assertEquals(0.8f * 100.0f / 1.7f, fit.scale(100, 100), 1e-4f);
        // A frame without points changes nothing.
        fit.endSample();
        assertEquals(new Vector3f(0.0f, -0.85f, 0.0f), fit.offset());

        // The first sample replaces the box; the renderer's half turn flips the centre's x and z.
        fit.add(0.0f, 0.0f, 0.0f);
        fit.add(2.0f, 1.0f, 1.0f);
        fit.endSample();
        // Centre (1, 0.5, 0.5) negated is (-1, -0.5, -0.5), and the half turn makes it (1, -0.5,
        // 0.5).
        assertEquals(new Vector3f(1.0f, -0.5f, 0.5f), fit.offset());
        // Wide models are fitted by their span across, whichever way they are turned.
        assertEquals(0.8f * 100.0f / (float) Math.hypot(2.0, 1.0), fit.scale(100, 100), 1e-4f);

        // Later samples widen it, never shrink it.
        fit.add(0.5f, 3.0f, 0.5f);
        fit.endSample();
        fit.add(1.0f, 0.5f, 0.5f);
        fit.endSample();
        // The union spans y from 0 to 3, so y becomes -1.5; x and z keep their span.
        assertEquals(new Vector3f(1.0f, -1.5f, 0.5f), fit.offset());
    }

    @Test
    void freezesAfterEnoughSampledFrames() {
        ModelFit fit = new ModelFit(1.0f, 1.0f);
        // Every frame here has a point, so each one counts towards SAMPLES.
        for (int i = 0; i < ModelFit.SAMPLES - 1; i++) {
            fit.add(0.0f, i, 0.0f);
            fit.endSample();
        }
        assertFalse(fit.frozen());
        fit.add(0.0f, 0.0f, 0.0f);
        fit.endSample();
        assertTrue(fit.frozen());
    }
}
