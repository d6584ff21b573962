package net.minecraft.server.level;

/** Stand-in for net.minecraft.server.level.ServerEntity. */
public class ServerEntity {
}
