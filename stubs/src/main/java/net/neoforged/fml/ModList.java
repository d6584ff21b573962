package net.neoforged.fml;

/** Stand-in for net.neoforged.fml.ModList. */
public class ModList {
}
