package net.minecraft.client.renderer;

/** Stand-in for net.minecraft.client.renderer.RenderType. */
public class RenderType {
}
