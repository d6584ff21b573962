package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.OwnableEntity. */
public interface OwnableEntity {
}
