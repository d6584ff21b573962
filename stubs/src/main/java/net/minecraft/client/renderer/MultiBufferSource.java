package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.MultiBufferSource. */
public interface MultiBufferSource {
}
