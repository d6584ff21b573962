package net.minecraft.client.renderer.texture;

/** Stand-in for net.minecraft.client.renderer.texture.DynamicTexture. */
public class DynamicTexture {
}
