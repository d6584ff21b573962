package net.minecraft.world.entity.vehicle;

/** Stand-in for net.minecraft.world.entity.vehicle.Boat. */
public class Boat {
}
