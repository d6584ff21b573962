package net.minecraft.world.level;

/** Stand-in for net.minecraft.world.level.ChunkPos. */
public class ChunkPos {
}
