package net.neoforged.api.distmarker;

/** Stand-in for net.neoforged.api.distmarker.Dist. */
public enum Dist {
}
