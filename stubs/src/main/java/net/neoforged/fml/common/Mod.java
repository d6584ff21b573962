package net.neoforged.fml.common;

/** Stand-in for net.neoforged.fml.common.Mod. */
public @interface Mod {
}
