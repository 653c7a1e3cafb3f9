package com.mg37.texturemixer.preview;

import com.mg37.texturemixer.TextureMixer;
import com.mg37.texturemixer.util.Images;
import com.mg37.texturemixer.util.Vertices;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

/**
 * Head mesh for the author portrait. The face layer is six flat 8x8 faces; the hat
 * layer is 3D: every hat texel with enough alpha becomes its own voxel, baked once
 * at build time.
 */
public final class AuthorHeadMesh {
    /** The author portrait skin texture. */
    public static final Identifier SKIN = TextureMixer.id("textures/gui/author_skin.png");

    /**
     * Skin texel coordinates are divided by this to get UVs, so the skin is expected to be 64x64
     * texels.
     */
    private static final float TEX = 64.0f;

    /** Inset of the outermost hat voxels from the head's edges. */
    private static final float EDGE_INSET = 0.01f;
    /** Texel inset for single-texel voxel UVs, so filtering does not bleed into neighboring texels. */
    private static final float UV_INSET = 0.1f;

    /** All quads in one flat array: per quad four vertices of position (3) and uv (2), then the face normal (3). */
    private final float[] quads;
    private final int quadCount;

    private AuthorHeadMesh(List<float[]> list) {
        quadCount = list.size();
        // Each quad takes 23 floats: 4 vertices of 3 position and 2 uv floats (20), then a 3-float
        // normal. Every list entry must hold at least 23 floats.
        quads = new float[quadCount * 23];
        for (int i = 0; i < quadCount; i++) {
            System.arraycopy(list.get(i), 0, quads, i * 23, 23);
        }
    }

    private enum Face {
        /**
         * Top-left texel of each face's 8x8 region in the skin's head layout. The hat region for
         * the same face sits 32 texels to the right.
         */
        TOP(8, 0), BOTTOM(16, 0), RIGHT(0, 8), FRONT(8, 8), LEFT(16, 8), BACK(24, 8);

        final int u;
        final int v;

        Face(int u, int v) {
            this.u = u;
            this.v = v;
        }

        /**
         * Face-local position to model space: s and t run across the face (0..8),
         * d pushes outward along the face normal.
         */
        Vector3f pos(float s, float t, float d) {
            return switch (this) {
                case TOP -> new Vector3f(-4 + s, 4 + d, -4 + t);
                case BOTTOM -> new Vector3f(-4 + s, -4 - d, -4 + t);
                case RIGHT -> new Vector3f(-4 - d, 4 - t, -4 + s);
                case FRONT -> new Vector3f(-4 + s, 4 - t, 4 + d);
                case LEFT -> new Vector3f(4 + d, 4 - t, 4 - s);
                case BACK -> new Vector3f(4 - s, 4 - t, -4 - d);
            };
        }

        /**
         * Model-space direction of a step in face-local coordinates. For example, TOP.axis(0, 0,
         * 1) is (0, 1, 0) and FRONT.axis(0, 0, 1) is (0, 0, 1).
         */
        Vector3f axis(float ds, float dt, float dd) {
            return pos(ds, dt, dd).sub(pos(0, 0, 0));
        }
    }

    public static AuthorHeadMesh build(NativeImage skin) {
        List<float[]> quads = new ArrayList<>();
        for (Face face : Face.values()) {
            // Base face with its full 8x8 texture region.
            quad(quads, face.pos(0, 0, 0), face.pos(8, 0, 0), face.pos(8, 8, 0), face.pos(0, 8, 0),
                    face.u, face.v, 8, face.axis(0, 0, 1));
            int hatU = face.u + 32;
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    // Alpha is the top byte of the ARGB value. Texels under 26 of 255 (about 10%)
                    // get no voxel.
                    int alpha = (Images.argb(skin, hatU + col, face.v + row) >>> 24) & 0xFF;
                    if (alpha < 26) {
                        continue;
                    }
                    voxel(quads, face, col, row, hatU + col, face.v + row);
                }
            }
        }
        return new AuthorHeadMesh(quads);
    }

    /** One hat voxel: a unit-thick box centered on the face plane, all six sides textured with
     *  the same texel. Voxels on the face's edges are inset slightly from the head's edges. */
    private static void voxel(List<float[]> quads, Face face, int col, int row, int texX, int texY) {
        // Only voxels in column or row 0 and 7 are pulled in. For example, column 0 spans 0.01..1
        // and column 7 spans 7..7.99.
        float s0 = col == 0 ? EDGE_INSET : col;
        float s1 = col == 7 ? 8 - EDGE_INSET : col + 1;
        float t0 = row == 0 ? EDGE_INSET : row;
        float t1 = row == 7 ? 8 - EDGE_INSET : row + 1;
        // The voxel straddles the face plane, so half of it sits inside the head.
        float d0 = -0.5f;
        float d1 = 0.5f;

        Vector3f outward = face.axis(0, 0, 1);
        Vector3f alongS = face.axis(1, 0, 0);
        Vector3f alongT = face.axis(0, 1, 0);
        quad(quads, face.pos(s0, t0, d1), face.pos(s1, t0, d1), face.pos(s1, t1, d1), face.pos(s0, t1, d1), texX, texY, 1, outward);
        // The inner side lists its corners in reverse order, so its winding matches the negated
        // normal.
        quad(quads, face.pos(s0, t0, d0), face.pos(s0, t1, d0), face.pos(s1, t1, d0), face.pos(s1, t0, d0), texX, texY, 1, new Vector3f(outward).negate());
        quad(quads, face.pos(s0, t0, d0), face.pos(s0, t0, d1), face.pos(s0, t1, d1), face.pos(s0, t1, d0), texX, texY, 1, new Vector3f(alongS).negate());
        quad(quads, face.pos(s1, t0, d1), face.pos(s1, t0, d0), face.pos(s1, t1, d0), face.pos(s1, t1, d1), texX, texY, 1, alongS);
        quad(quads, face.pos(s0, t0, d0), face.pos(s1, t0, d0), face.pos(s1, t0, d1), face.pos(s0, t0, d1), texX, texY, 1, new Vector3f(alongT).negate());
        quad(quads, face.pos(s0, t1, d1), face.pos(s1, t1, d1), face.pos(s1, t1, d0), face.pos(s0, t1, d0), texX, texY, 1, alongT);
    }

    private static void quad(List<float[]> quads, Vector3f a, Vector3f b, Vector3f c, Vector3f d, int texX, int texY, int size, Vector3f normal) {
        Vector3f n = new Vector3f(normal).normalize();
        // Full 8x8 faces keep exact UVs. Single-texel quads shrink by 0.1 on each side, so texel
        // 40 maps to 40.1/64..40.9/64.
        float inset = size == 1 ? UV_INSET : 0;
        float u0 = (texX + inset) / TEX;
        float v0 = (texY + inset) / TEX;
        float u1 = (texX + size - inset) / TEX;
        float v1 = (texY + size - inset) / TEX;
        quads.add(new float[]{
                a.x, a.y, a.z, u0, v0, b.x, b.y, b.z, u1, v0,
                c.x, c.y, c.z, u1, v1, d.x, d.y, d.z, u0, v1, n.x, n.y, n.z});
    }

    /** Submits every quad; the caller owns positioning (the preview's pose) and the RenderType. */
    public void emit(VertexConsumer consumer, PoseStack.Pose pose) {
        for (int q = 0; q < quadCount; q++) {
            int base = q * 23;
            float nx = quads[base + 20];
            float ny = quads[base + 21];
            float nz = quads[base + 22];
            for (int v = 0; v < 4; v++) {
                // Vertex v starts at base + v*5 (x, y, z, u, v). The normal is at base + 20..22.
                int i = base + v * 5;
                // Color -1 is opaque white. 15728880 is the packed full-bright light value, so
                // lighting never darkens the portrait.
                Vertices.put(consumer, pose, quads[i], quads[i + 1], quads[i + 2],
                        -1, quads[i + 3], quads[i + 4], OverlayTexture.NO_OVERLAY, 15728880,
                        nx, ny, nz);
            }
        }
    }
}
