package net.minecraft.client.renderer.entity;

/** Stand-in for net.minecraft.client.renderer.entity.EntityRenderer. */
public class EntityRenderer {
}
