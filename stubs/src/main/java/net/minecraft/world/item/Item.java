package net.minecraft.world.item;

/** Stand-in for net.minecraft.world.item.Item. */
public class Item {
}
