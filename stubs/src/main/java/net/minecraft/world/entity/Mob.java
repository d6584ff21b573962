package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.Mob. */
public class Mob {
}
