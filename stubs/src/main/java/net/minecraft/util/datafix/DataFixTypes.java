package net.minecraft.util.datafix;

/** Stand-in for Minecraft's DataFixTypes (no data fixing happens here). */
public enum DataFixTypes {
    LEVEL, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_RAIDS
}
