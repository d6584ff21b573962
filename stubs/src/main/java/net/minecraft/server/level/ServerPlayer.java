package net.minecraft.server.level;

/** Stand-in for net.minecraft.server.level.ServerPlayer. */
public class ServerPlayer {
}
