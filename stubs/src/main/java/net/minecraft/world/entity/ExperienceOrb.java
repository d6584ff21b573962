package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.ExperienceOrb. */
public class ExperienceOrb {
}
