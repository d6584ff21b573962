package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * Stand-in for Mojang's RenderSystem: the render thread check, the projection and model-view
 * matrices and shader light directions as plain state, and a few GL state calls.
 */
public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f SAVED_PROJECTION = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static VertexSorting savedVertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final Vector3f[] SHADER_LIGHTS = {new Vector3f(), new Vector3f()};

    private RenderSystem() {
    }

    /** True on the client thread, or when no client exists yet. */
    public static boolean isOnRenderThread() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.isSameThread();
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW_STACK; }
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static Matrix4f getProjectionMatrix() { return PROJECTION; }

    /** Copies the model-view stack's top into the matrix shaders would read. */
    public static void applyModelViewMatrix() {
        MODEL_VIEW.set(MODEL_VIEW_STACK);
    }

    public static void setProjectionMatrix(Matrix4f projection, VertexSorting sorting) {
        PROJECTION.set(projection);
        vertexSorting = sorting;
    }

    public static void backupProjectionMatrix() {
        SAVED_PROJECTION.set(PROJECTION);
        savedVertexSorting = vertexSorting;
    }

    public static void restoreProjectionMatrix() {
        PROJECTION.set(SAVED_PROJECTION);
        vertexSorting = savedVertexSorting;
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
        SHADER_LIGHTS[0].set(light0);
        SHADER_LIGHTS[1].set(light1);
    }

    public static void enableDepthTest() {
        GlStateManager._enableDepthTest();
    }

    public static void bindTexture(int texture) {
        GlStateManager._bindTexture(texture);
    }
}
