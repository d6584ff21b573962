package net.minecraft.world.phys;

/** Stand-in for net.minecraft.world.phys.Vec3. */
public class Vec3 {
}
