package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's LivingEntityRenderer: fires {@link RenderLivingEvent.Pre} (a cancel
 * skips the entity, as in NeoForge), then draws the model turned to the body's yaw with the
 * entity's texture.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M model;

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffers,
                packedLight)).isCanceled()) {
            return;
        }
        pose.pushPose();
        // The model faces +Z; turned to the body's yaw (yaw 0 faces +Z, 90 faces -X).
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot)));
        RenderType type = RenderType.entityCutoutNoCull(getTextureLocation(entity));
        model.renderToBuffer(pose, buffers.getBuffer(type), packedLight, getOverlayCoords(entity, 0f), 0xFFFFFFFF);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Overlay texture coordinates: u grows with the white flash (0..15), v picks the red hurt
     * row (3) while hurt or dying, else the plain row (10); packed as {@code u | v << 16}.
     */
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15.0f);
        int v = entity.hurtTime > 0 || entity.deathTime > 0 ? 3 : 10;
        return u | v << 16;
    }
}
