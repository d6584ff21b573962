package net.minecraft.core.registries;

/** Stand-in for net.minecraft.core.registries.BuiltInRegistries. */
public class BuiltInRegistries {
}
