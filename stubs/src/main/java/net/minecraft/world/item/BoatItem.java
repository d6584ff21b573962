package net.minecraft.world.item;

/** Stand-in for net.minecraft.world.item.BoatItem. */
public class BoatItem {
}
