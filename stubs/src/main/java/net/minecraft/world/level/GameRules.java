package net.minecraft.world.level;

/** Stand-in for net.minecraft.world.level.GameRules. */
public class GameRules {
}
