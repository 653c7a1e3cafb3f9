/*
 * Writes one vertex with every attribute in a single call: position, colour, UV, overlay, light
 * and normal.
 */
package com.mg37.texturemixer.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Writes one full vertex to a {@link VertexConsumer}.
 */
public final class Vertices {
    private Vertices() {}

    /**
     * Both the position and the normal go through the pose, so x, y, z and nx, ny, nz are given in
     * the model's own space.
     */
    public static void put(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, int color,
                           float u, float v, int overlay, int light, float nx, float ny, float nz) {
        consumer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
