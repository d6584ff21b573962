package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.EntitySelector. */
public class EntitySelector {
}
