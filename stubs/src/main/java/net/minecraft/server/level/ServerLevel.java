package net.minecraft.server.level;

/** Stand-in for net.minecraft.server.level.ServerLevel. */
public class ServerLevel {
}
