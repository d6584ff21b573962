package net.minecraft.util;

/** Stand-in for net.minecraft.util.Mth. */
public class Mth {
}
