package net.minecraft.tags;

/** Stand-in for net.minecraft.tags.FluidTags. */
public class FluidTags {
}
