package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Minecraft's RenderType: a named way of drawing, here a name and the texture it
 * samples, drawn with plain OpenGL. The factories hand out one instance per texture, so types compare by identity.
 */
public class RenderType {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();

    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> new RenderType("entity_cutout_no_cull", t));
    }

    /**
     * Draws the vertices as quads into the bound framebuffer with RenderSystem's matrices, sampling
     * the texture registered at this type's location (untextured when none is). No client, no GL.
     */
    public void draw(List<MultiBufferSource.Vertex> vertices) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrixf(RenderSystem.getProjectionMatrix().get(new float[16]));
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadMatrixf(RenderSystem.getModelViewMatrix().get(new float[16]));
        AbstractTexture tex = texture == null ? null : mc.getTextureManager().getTexture(texture);
        if (tex != null) {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            tex.bind();
        }
        GL11.glBegin(GL11.GL_QUADS);
        for (MultiBufferSource.Vertex v : vertices) {
            GL11.glColor4ub((byte) (v.color >> 16), (byte) (v.color >> 8), (byte) v.color, (byte) (v.color >>> 24));
            GL11.glTexCoord2f(v.u, v.v);
            GL11.glVertex3f(v.x, v.y, v.z);
        }
        GL11.glEnd();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }

    public String name() { return name; }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + texture + "]";
    }
}
