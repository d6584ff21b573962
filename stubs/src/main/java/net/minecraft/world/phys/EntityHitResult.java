package net.minecraft.world.phys;

/** Stand-in for net.minecraft.world.phys.EntityHitResult. */
public class EntityHitResult {
}
