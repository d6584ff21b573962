package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's client singleton: holds the pieces the client mod reads (options,
 * window, camera, textures, entity renderers, buffers, level, player) and a task queue for the
 * client thread. {@link #getInstance()} is null until a client stand-in constructs one; the
 * thread that constructs it counts as the client (render) thread, and its window makes a real
 * OpenGL context current there, with the main render target made in it.
 */
public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;

    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public Level level;
    public Player player;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Thread thread;
    private RenderTarget mainRenderTarget;
    private Entity cameraEntity;

    public Minecraft(int width, int height) {
        this.window = new Window(width, height);
        this.thread = Thread.currentThread();
        this.mainRenderTarget = new com.mojang.blaze3d.pipeline.TextureTarget(width, height, true, ON_OSX);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** True on the thread the client runs on. */
    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now when on the client thread with nothing queued, else queues it. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            if (!isSameThread() || !tasks.isEmpty()) {
                tasks.add(task);
                return;
            }
        }
        task.run();
    }

    /** Runs every queued task; called by the client's loop on the client thread. */
    public void runAllTasks() {
        while (true) {
            Runnable r;
            synchronized (tasks) {
                r = tasks.poll();
            }
            if (r == null) return;
            r.run();
        }
    }

    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    /** The entity the camera sits on; the player when none was set. */
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }
}
