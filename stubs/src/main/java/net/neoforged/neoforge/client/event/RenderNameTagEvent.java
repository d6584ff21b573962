package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Stand-in for NeoForge's RenderNameTagEvent: asks whether an entity's name tag is drawn.
 * TRUE forces it, FALSE hides it, DEFAULT leaves it to the renderer.
 */
public class RenderNameTagEvent extends Event {
    /**
     * There is no getEntity here, unlike NeoForge's event.
     */
    private final Entity entity;
    private final EntityRenderer<?> renderer;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;
    private final float partialTick;
    /**
     * Has no setter here; NeoForge's setContent lets listeners change the drawn text.
     */
    private Component content;
    private TriState canRender = TriState.DEFAULT;

    public RenderNameTagEvent(Entity entity, Component content, EntityRenderer<?> renderer, PoseStack poseStack,
                              MultiBufferSource multiBufferSource, int packedLight, float partialTick) {
        this.entity = entity;
        this.content = content;
        this.renderer = renderer;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
        this.partialTick = partialTick;
    }

    public Component getContent() { return content; }
    public TriState getCanRender() { return canRender; }
    public void setCanRender(TriState canRender) { this.canRender = canRender; }
}
