package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Mojang's NativeImage: RGBA pixels kept on the heap. A pixel int is ABGR, so in
 * little-endian memory its bytes read R, G, B, A.
 */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int j = Math.max(0, y); j < Math.min(height, y + h); j++) {
            for (int i = Math.max(0, x); i < Math.min(width, x + w); i++) {
                pixels[j * width + i] = abgr;
            }
        }
    }

    /** Uploads the whole image into level 0 of the bound 2D texture. */
    public void upload() {
        ByteBuffer buf = BufferUtils.createByteBuffer(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buf.asIntBuffer().put(pixels);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, buf);
    }

    @Override
    public void close() {
    }
}
