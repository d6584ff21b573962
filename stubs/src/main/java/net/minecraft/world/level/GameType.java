package net.minecraft.world.level;

/** Stand-in for Minecraft's GameType (game mode). */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
