package net.minecraft.core;

/** Stand-in for net.minecraft.core.HolderLookup. */
public interface HolderLookup {
}
