package net.minecraft.world.phys;

/** Stand-in for net.minecraft.world.phys.HitResult. */
public class HitResult {
}
