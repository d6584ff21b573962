package net.minecraft.client.renderer.entity;

/** Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer. */
public class LivingEntityRenderer {
}
