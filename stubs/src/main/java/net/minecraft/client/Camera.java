package net.minecraft.client;

/** Stand-in for net.minecraft.client.Camera. */
public class Camera {
}
