package net.minecraft.server;

/** Stand-in for net.minecraft.server.MinecraftServer. */
public class MinecraftServer {
}
