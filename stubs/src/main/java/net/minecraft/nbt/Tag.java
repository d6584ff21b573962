package net.minecraft.nbt;

/** Stand-in for net.minecraft.nbt.Tag. */
public class Tag {
}
