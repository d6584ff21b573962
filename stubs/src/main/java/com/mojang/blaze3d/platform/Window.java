package com.mojang.blaze3d.platform;

/** Stand-in for Mojang's Window: the framebuffer size in pixels (no native window here). */
public class Window {
    private int width, height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
