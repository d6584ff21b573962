package net.minecraft.core.registries;

/** Stand-in for net.minecraft.core.registries.Registries. */
public class Registries {
}
