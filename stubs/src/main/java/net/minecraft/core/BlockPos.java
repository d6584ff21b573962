package net.minecraft.core;

/** Stand-in for net.minecraft.core.BlockPos. */
public class BlockPos {
}
