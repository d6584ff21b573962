package net.minecraft.core;

/** Stand-in for Minecraft's HolderLookup; only the Provider handle passed to saved data is needed. */
public interface HolderLookup {
    /** Stand-in for HolderLookup.Provider: access to registries while (de)serialising. */
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
