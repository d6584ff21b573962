package net.minecraft.world.level.saveddata;

/** Stand-in for net.minecraft.world.level.saveddata.SavedData. */
public class SavedData {
}
