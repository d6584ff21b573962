package net.minecraft.resources;

/** Stand-in for net.minecraft.resources.ResourceLocation. */
public class ResourceLocation {
}
