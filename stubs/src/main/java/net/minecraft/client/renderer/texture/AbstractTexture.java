package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

/** Stand-in for Minecraft's AbstractTexture: an OpenGL texture name made on first use. */
public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;
    protected boolean blur, mipmap;

    /**
     * No render-thread check here, unlike Minecraft, which asserts the render thread before making
     * the name.
     */
    public int getId() {
        if (id == -1) id = GL11.glGenTextures();
        return id;
    }

    public void bind() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, getId());
    }

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
        if (id == -1) return; // applied by the next upload
        bind();
        applyFilter();
    }

    protected void applyFilter() {
        int min = blur ? (mipmap ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_LINEAR)
                : (mipmap ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, min);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, blur ? GL11.GL_LINEAR : GL11.GL_NEAREST);
    }

    public void releaseId() {
        if (id != -1) {
            GL11.glDeleteTextures(id);
            id = -1;
        }
    }

    @Override
    public void close() {
    }
}
