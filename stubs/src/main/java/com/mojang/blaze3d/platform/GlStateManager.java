package com.mojang.blaze3d.platform;

/** Stand-in for com.mojang.blaze3d.platform.GlStateManager. */
public class GlStateManager {
}
