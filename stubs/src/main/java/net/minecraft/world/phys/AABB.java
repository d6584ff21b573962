package net.minecraft.world.phys;

/** Stand-in for net.minecraft.world.phys.AABB. */
public class AABB {
}
