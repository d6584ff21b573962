package net.minecraft.world.entity.projectile;

/** Stand-in for net.minecraft.world.entity.projectile.Projectile. */
public class Projectile {
}
