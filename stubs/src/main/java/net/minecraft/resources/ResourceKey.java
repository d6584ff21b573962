package net.minecraft.resources;

/** Stand-in for net.minecraft.resources.ResourceKey. */
public class ResourceKey {
}
