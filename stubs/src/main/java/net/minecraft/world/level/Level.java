package net.minecraft.world.level;

/** Stand-in for net.minecraft.world.level.Level. */
public class Level {
}
