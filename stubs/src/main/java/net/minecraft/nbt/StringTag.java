package net.minecraft.nbt;

/** Stand-in for net.minecraft.nbt.StringTag. */
public class StringTag {
}
