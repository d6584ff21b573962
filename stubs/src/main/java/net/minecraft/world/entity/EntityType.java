package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.EntityType. */
public class EntityType {
}
