package net.minecraft.nbt;

/** Stand-in for net.minecraft.nbt.ListTag. */
public class ListTag {
}
