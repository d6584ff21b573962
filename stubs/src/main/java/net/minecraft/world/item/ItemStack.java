package net.minecraft.world.item;

/** Stand-in for net.minecraft.world.item.ItemStack. */
public class ItemStack {
}
