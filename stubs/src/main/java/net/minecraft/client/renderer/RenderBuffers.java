package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

/** Stand-in for Minecraft's RenderBuffers: the frame's shared buffer source, which records what it draws. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(new ByteBufferBuilder(1 << 16), true);

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
