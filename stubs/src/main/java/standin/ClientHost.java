package standin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The stand-in host's client: does what NeoForge and the Minecraft client do around a client mod.
 * It loads the mods for the client, makes the one Minecraft (whose window makes a real OpenGL
 * context current on this thread), joins a small client level with a player, and renders frames:
 * RenderFrameEvent.Pre, then the level stages AFTER_CUTOUT_BLOCKS, AFTER_ENTITIES and AFTER_LEVEL
 * with every living entity that passes {@code shouldRenderAtSqrDistance} rendered between the
 * first two. Client commands, logging out and config reloads as the game does them.
 */
public final class ClientHost {
    private static final List<Object[]> RENDERERS = new ArrayList<>();
    /** Mob kinds of the small world, drawn as three boxes (legs, body, head) in their colours. */
    public static final EntityType<Walker> ZOMBIE = mob("zombie", 0.6F, 1.95F, 0xFF5A9A4A, 0xFF00A8A8, 0xFF3C3CA8);
    public static final EntityType<Walker> SKELETON = mob("skeleton", 0.6F, 1.99F, 0xFFD0D0D0, 0xFFB8B8B8, 0xFFA0A0A0);
    public static final EntityType<Walker> ARMOR_STAND = mob("armor_stand", 0.5F, 1.975F, 0xFF8B6B3B, 0xFF8B6B3B, 0xFF8B6B3B);
    private static ClientHost current;

    public final Path gameDir;
    public final Minecraft mc;
    public final Level level;
    public final Player player;
    /** Every line client commands printed, in order. */
    public final List<String> chat = Collections.synchronizedList(new ArrayList<>());
    private final Commands commands = new Commands();
    private final CommandSourceStack source;
    private Vec3 detached;
    private float camYaw, camPitch;
    private boolean loggedIn = true;

    /** A plain mob for the small world. */
    public static class Walker extends Mob {
        public Walker(EntityType<? extends Walker> type, Level level) {
            super(type, level);
        }
    }

    private ClientHost(Path gameDir) {
        this.gameDir = gameDir;
        Minecraft m = Minecraft.getInstance();
        mc = m != null ? m : new Minecraft(854, 480);
        mc.getWindow().setSize(854, 480);
        mc.options.fov().set(70);
        Entity.viewScale = 1.0;
        for (Object[] r : RENDERERS) register((EntityType<?>) r[0], (BoxRenderer) r[1]);
        register(EntityType.PLAYER, new BoxRenderer("player/wide/steve", 0.6F, 1.8F, 0xFFC08060, 0xFF20A0C0, 0xFF303090));
        level = new Level(Level.OVERWORLD, true) {};
        player = new Player(level, UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev") {};
        player.moveTo(0, 64, 0, -90, 0);
        level.addFreshEntity(player);
        mc.level = level;
        mc.player = player;
        mc.setCameraEntity(null);
        CommandSource out = message -> {
            chat.add(message.getString());
            System.out.println(message.getString());
        };
        source = new CommandSourceStack(out, player.position(), null, 0, "Dev", null, player);
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands.getDispatcher()));
    }

    /** Loads the mods for the client (configs from gameDir/config) and joins a new small world. */
    public static synchronized ClientHost start(Path gameDir) {
        if (current != null) current.logout();
        ModLoader.load(Dist.CLIENT, gameDir);
        return current = new ClientHost(gameDir);
    }

    private static EntityType<Walker> mob(String name, float w, float h, int head, int body, int legs) {
        EntityType<Walker> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name),
                EntityType.Builder.<Walker>of(Walker::new, MobCategory.MONSTER).sized(w, h).build(name));
        RENDERERS.add(new Object[] {type, new BoxRenderer(name, w, h, head, body, legs)});
        return type;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void register(EntityType<?> type, BoxRenderer renderer) {
        mc.getEntityRenderDispatcher().register((EntityType) type, renderer);
    }

    /** A mob of the given kind at (x, y, z) facing yaw, added to the level. */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z, float yaw) {
        T e = type.create(level);
        e.moveTo(x, y, z, yaw, 0);
        if (e instanceof LivingEntity l) l.yBodyRot = l.yBodyRotO = l.yHeadRot = l.yHeadRotO = yaw;
        level.addFreshEntity(e);
        return e;
    }

    /** Another player in the world. */
    public Player addPlayer(String name, double x, double y, double z) {
        Player p = new Player(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name) {};
        p.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(p);
        return p;
    }

    /** Detaches the camera (a free or RTS camera) at pos, looking along yaw and pitch. */
    public void detachCamera(Vec3 pos, float yaw, float pitch) {
        detached = pos;
        camYaw = yaw;
        camPitch = pitch;
    }

    /** Runs n client ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) level.tickEntities();
    }

    /** Renders one frame as the game does, the level seen from the camera. */
    public void frame() {
        RenderSystem.assertOnRenderThread();
        mc.runAllTasks();
        float pt = 1.0F;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(pt));
        if (!loggedIn) return;
        Camera camera = mc.gameRenderer.getMainCamera();
        if (detached == null) {
            camera.setPosition(player.getEyePosition(pt));
            camera.setRotation(player.getYRot(), player.getXRot());
        } else {
            camera.setPosition(detached);
            camera.setRotation(camYaw, camPitch);
        }
        mc.getMainRenderTarget().clear(Minecraft.ON_OSX);
        mc.getMainRenderTarget().bindWrite(true);
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(mc.options.fov().get()),
                mc.getWindow().getWidth() / (float) mc.getWindow().getHeight(), 0.05F, 2048F);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        RenderSystem.getModelViewStack().identity();
        RenderSystem.applyModelViewMatrix();
        // Level geometry is drawn relative to the camera, turned into its view.
        PoseStack pose = new PoseStack();
        pose.mulPose(camera.rotation().conjugate(new Quaternionf()));
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.clearDrawn();
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, pose, projection, pt, camera);
        Vec3 cam = camera.getPosition();
        List<Entity> all = new ArrayList<>();
        level.getAllEntities().forEach(all::add);
        for (Entity e : all) {
            if (!(e instanceof LivingEntity) || e == mc.getCameraEntity() && detached == null) continue;
            if (!e.shouldRenderAtSqrDistance(e.distanceToSqr(cam))) continue;
            Vec3 p = e.getPosition(pt);
            mc.getEntityRenderDispatcher().render(e, p.x - cam.x, p.y - cam.y, p.z - cam.z, e.getYRot(), pt, pose,
                    buffers, mc.getEntityRenderDispatcher().getPackedLightCoords(e, pt));
        }
        buffers.endBatch();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, pt, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, pt, camera);
    }

    private static void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, float pt, Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, projection, pt, camera));
    }

    /** Runs a client command line (as typed in chat, without the slash) and returns what it printed. */
    public List<String> command(String line) {
        int before = chat.size();
        commands.performPrefixedCommand(source, line);
        return new ArrayList<>(chat.subList(before, chat.size()));
    }

    /** Reloads the mod's edited config files as NeoForge's file watcher does, off the client thread. */
    public void reloadConfig(String modId) {
        Thread watcher = new Thread(() -> ConfigFiles.reload(modId), "config-watcher");
        watcher.start();
        try {
            watcher.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Leaves the world: LoggingOut, then the client drops its level and player. */
    public void logout() {
        if (!loggedIn) return;
        loggedIn = false;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        mc.level = null;
        mc.player = null;
        mc.setCameraEntity(null);
    }

    /** Draws an entity as three boxes (legs, body, head) in its colours; texture by name. */
    static final class BoxRenderer extends LivingEntityRenderer<LivingEntity, BoxModel> {
        private final ResourceLocation texture;

        BoxRenderer(String name, float w, float h, int head, int body, int legs) {
            super(new BoxModel(w, h, head, body, legs));
            texture = ResourceLocation.withDefaultNamespace("textures/entity/" + name + ".png");
        }

        @Override
        public ResourceLocation getTextureLocation(LivingEntity entity) {
            return texture;
        }
    }

    /** A humanoid of three boxes facing +Z, feet at the origin. */
    static final class BoxModel extends EntityModel<LivingEntity> {
        private static final int[][] FACES = {{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};
        private final float w, h;
        private final int head, body, legs;

        BoxModel(float w, float h, int head, int body, int legs) {
            this.w = w;
            this.h = h;
            this.head = head;
            this.body = body;
            this.legs = legs;
        }

        @Override
        public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
            box(pose, buffer, 0.4F * w, 0.2F * w, 0, 0.375F * h, legs, light, overlay);
            box(pose, buffer, 0.4F * w, 0.2F * w, 0.375F * h, 0.75F * h, body, light, overlay);
            box(pose, buffer, 0.4F * w, 0.4F * w, 0.75F * h, h, head, light, overlay);
        }

        private static void box(PoseStack pose, VertexConsumer vc, float hx, float hz, float y0, float y1, int argb,
                                int light, int overlay) {
            Matrix4f m = pose.last().pose();
            Vector3f p = new Vector3f();
            for (int[] face : FACES) {
                for (int c : face) {
                    m.transformPosition((c & 1) == 0 ? -hx : hx, (c & 2) == 0 ? y0 : y1, (c & 4) == 0 ? -hz : hz, p);
                    vc.addVertex(p.x, p.y, p.z, argb, 0.5F, 0.5F, overlay, light, 0, 1, 0);
                }
            }
        }
    }
}
