package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's EntityModel: geometry that writes itself into a vertex consumer. */
public abstract class EntityModel<T extends Entity> {
    /** Writes the model's faces; {@code color} is ARGB. */
    public abstract void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay,
                                        int color);
}
