package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Stand-in for Minecraft's EntityRenderDispatcher: renderers by entity type. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private boolean renderShadow = true;

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRenderer<T> renderer) {
        renderers.put(type, renderer);
    }

    /** The renderer for the entity's type, or null when none was registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /**
     * Always full brightness here, unlike Minecraft, which reads block and sky light from the
     * level.
     */
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        EntityRenderer<? super E> r = getRenderer(entity);
        return r == null ? EntityRenderer.FULL_BRIGHT : r.getPackedLightCoords(entity, partialTick);
    }

    /** Renders the entity at (x, y, z) relative to the pose's origin. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> r = getRenderer(entity);
        if (r == null) return;
        pose.pushPose();
        pose.translate(x, y, z);
        r.render(entity, yaw, partialTick, pose, buffers, packedLight);
        pose.popPose();
    }

    /**
     * The flag is stored but never read: this stub draws no shadows, unlike Minecraft.
     */
    public void setRenderShadow(boolean renderShadow) { this.renderShadow = renderShadow; }
}
