package net.minecraft.world.phys;

/** Stand-in for net.minecraft.world.phys.BlockHitResult. */
public class BlockHitResult {
}
