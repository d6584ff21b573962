package com.mojang.blaze3d.vertex;

/** Stand-in for Mojang's VertexConsumer: takes vertices one element at a time. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    /** Overlay texture coordinates packed as {@code u | v << 16}. */
    VertexConsumer setOverlay(int packedOverlay);

    /** Light packed as {@code block | sky << 16}. */
    VertexConsumer setLight(int packedLight);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    /** A whole entity vertex: position, ARGB colour, uv, overlay, light, normal. */
    default void addVertex(float x, float y, float z, int argb, float u, float v, int packedOverlay,
                           int packedLight, float nx, float ny, float nz) {
        addVertex(x, y, z);
        setColor(argb);
        setUv(u, v);
        setOverlay(packedOverlay);
        setLight(packedLight);
        setNormal(nx, ny, nz);
    }
}
