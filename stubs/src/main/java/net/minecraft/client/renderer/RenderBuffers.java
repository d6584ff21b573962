package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

/** Stand-in for Minecraft's RenderBuffers: the frame's shared buffer source. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 16));

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
