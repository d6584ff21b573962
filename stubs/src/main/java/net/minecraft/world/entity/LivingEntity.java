package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.LivingEntity. */
public class LivingEntity {
}
