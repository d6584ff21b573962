package net.neoforged.fml;

/** Stand-in for net.neoforged.fml.ModContainer. */
public class ModContainer {
}
