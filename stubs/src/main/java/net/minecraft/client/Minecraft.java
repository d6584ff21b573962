package net.minecraft.client;

/** Stand-in for net.minecraft.client.Minecraft. */
public class Minecraft {
}
