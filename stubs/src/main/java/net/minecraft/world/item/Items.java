package net.minecraft.world.item;

/** Stand-in for net.minecraft.world.item.Items. */
public class Items {
}
