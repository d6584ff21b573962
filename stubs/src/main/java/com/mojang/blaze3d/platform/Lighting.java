package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Vector3f;

/** Stand-in for Mojang's Lighting: picks the two shader light directions for world or item drawing. */
public final class Lighting {
    private Lighting() {
    }

    /** Lights for the world: from above, slightly from the sides. */
    public static void setupLevel() {
        RenderSystem.setShaderLights(new Vector3f(0.2f, 1.0f, -0.7f).normalize(),
                new Vector3f(-0.2f, 1.0f, 0.7f).normalize());
    }

    /** Lights for items and models drawn in isolation: from the front-above. */
    public static void setupFor3DItems() {
        RenderSystem.setShaderLights(new Vector3f(0.2f, 1.0f, 0.7f).normalize(),
                new Vector3f(-0.2f, 1.0f, -0.7f).normalize());
    }
}
