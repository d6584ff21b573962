package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.Entity. */
public class Entity {
}
