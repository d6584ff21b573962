package net.neoforged.api.distmarker;

/** Stand-in for NeoForge's Dist: the physical side, client or dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
