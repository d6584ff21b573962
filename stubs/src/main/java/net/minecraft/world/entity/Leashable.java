package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.Leashable. */
public interface Leashable {
}
