package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for Minecraft's DynamicTexture: a texture backed by an in-memory image. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(int width, int height, boolean clear) {
        this.pixels = new NativeImage(width, height, clear);
    }

    public NativeImage getPixels() { return pixels; }

    /** Sends the image to the GL texture; render thread only. */
    public void upload() {
        if (pixels == null) return;
        bind();
        applyFilter();
        pixels.upload();
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        releaseId();
        pixels = null;
    }
}
