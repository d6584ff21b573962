package net.neoforged.neoforge.common;

/** Stand-in for net.neoforged.neoforge.common.NeoForge. */
public class NeoForge {
}
