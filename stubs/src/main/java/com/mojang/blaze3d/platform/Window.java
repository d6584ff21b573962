package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.Configuration;

/**
 * Stand-in for Mojang's Window: a GLFW window whose OpenGL context is made current on the thread
 * that creates it, and the framebuffer size in pixels. With no display here, GLFW runs on its null
 * platform with an OSMesa (software) context.
 */
public class Window {
    private int width, height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        // LWJGL must take the GL functions from OSMesa, not from GLX.
        if (Configuration.OPENGL_LIBRARY_NAME.get() == null) Configuration.OPENGL_LIBRARY_NAME.set("libOSMesa.so.8");
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_CREATION_API, GLFW.GLFW_OSMESA_CONTEXT_API);
        long handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0, 0);
        if (handle == 0) throw new IllegalStateException("No OpenGL context (is libosmesa6 installed?)");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
