package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Stand-in for Minecraft's EntityRenderer: draws one kind of entity. The base render asks
 * {@link RenderNameTagEvent} whether the name tag shows, as NeoForge does.
 */
public abstract class EntityRenderer<T extends Entity> {
    /** Packed light for full brightness (block 15, sky 15). */
    public static final int FULL_BRIGHT = 0xF000F0;

    protected EntityRenderer() {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight) {
        RenderNameTagEvent event = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(entity, entity.getName(), this,
                pose, buffers, packedLight, partialTick));
        TriState can = event.getCanRender();
        if (can == TriState.TRUE || can == TriState.DEFAULT && shouldShowName(entity)) {
            renderNameTag(entity, event.getContent(), pose, buffers, packedLight, partialTick);
        }
    }

    protected boolean shouldShowName(T entity) {
        return entity.hasCustomName();
    }

    /** Draws the name tag; the stand-in has no font, so nothing is drawn yet. */
    protected void renderNameTag(T entity, Component name, PoseStack pose, MultiBufferSource buffers,
                                 int packedLight, float partialTick) {
    }

    /** The stand-in level has no light engine, so entities are lit at full brightness. */
    public final int getPackedLightCoords(T entity, float partialTick) {
        return FULL_BRIGHT;
    }
}
