package com.mojang.blaze3d.pipeline;

/** Stand-in for Mojang's TextureTarget: an off-screen render target made at its size right away. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(useDepth);
        createBuffers(width, height, onOsx);
    }
}
