package net.minecraft.world.entity.item;

/** Stand-in for net.minecraft.world.entity.item.ItemEntity. */
public class ItemEntity {
}
