package net.minecraft.world.entity.player;

/** Stand-in for net.minecraft.world.entity.player.Player. */
public class Player {
}
