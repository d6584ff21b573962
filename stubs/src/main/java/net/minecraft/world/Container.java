package net.minecraft.world;

/** Stand-in for net.minecraft.world.Container. */
public interface Container {
}
