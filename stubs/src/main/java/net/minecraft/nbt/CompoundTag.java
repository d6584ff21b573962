package net.minecraft.nbt;

/** Stand-in for net.minecraft.nbt.CompoundTag. */
public class CompoundTag {
}
