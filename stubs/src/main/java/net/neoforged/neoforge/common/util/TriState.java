package net.neoforged.neoforge.common.util;

/** Stand-in for net.neoforged.neoforge.common.util.TriState. */
public enum TriState {
}
