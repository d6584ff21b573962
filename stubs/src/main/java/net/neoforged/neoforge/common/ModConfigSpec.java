package net.neoforged.neoforge.common;

/** Stand-in for net.neoforged.neoforge.common.ModConfigSpec. */
public class ModConfigSpec {
}
