/*
 * Decides, for each living entity drawn during the level pass, whether to let it render normally,
 * cancel it, or replace it with a camera-facing textured quad or a three-box coloured figure.
 * Rendering is done in two phases. The stage handler marks the start of the pass at
 * AFTER_CUTOUT_BLOCKS and resets the counters. The living-render handler then measures the
 * distance to the hull centre, picks a tier with hysteresis from the remembered previous tier,
 * fills pooled Sprite or Figure records and cancels the normal render. At AFTER_ENTITIES the
 * queued records are emitted with that stage's pose and the counters are published. All state is
 * static and shared across these handlers, so the stage events must bracket the entity events.
 */
package com.ixladex.lod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.Int2ByteOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The whole render-side of the mod. It watches living-entity render events, picks a tier
 * for each entity, and either lets it render normally, draws a billboarded impostor or a
 * simple box figure, or suppresses it entirely.
 * <p>
 * Sprites and figures are queued during the entity pass and drawn in {@code AFTER_ENTITIES}
 * with that stage's pose.
 */
public final class LodRenderer {

    /**
     * Tier codes stored as bytes in TIERS. They are only ever compared for equality, so FIGURE
     * being numbered above HIDDEN carries no meaning about distance order.
     */
    private static final byte FULL = 0, SPRITE = 1, HIDDEN = 2, FIGURE = 3;

    // Last tier and memoised loadout key per entity id. The key is reused for up to 10 ticks.
    // Both maps are cleared wholesale once they grow past 8192 entries.
    private static final EquipmentSlot[] SLOTS = EquipmentSlot.values();
    /**
     * An entity with no entry reads as FULL, so a new entity, or one whose entry was cleared, gets
     * no hysteresis bias on its first frame.
     */
    private static final Int2ByteOpenHashMap TIERS = new Int2ByteOpenHashMap();
    /**
     * Each value is a reused two-slot array: slot 0 holds the hash and slot 1 holds the tickCount
     * at which it was computed.
     */
    private static final Int2ObjectOpenHashMap<long[]> KEYS = new Int2ObjectOpenHashMap<>();

    /** One far mob waiting to be drawn as a flat impostor. Position is the hull centre relative to the camera. */
    private static final class Sprite {
        /**
         * Camera-relative offset of the hull centre (dx, dy, dz from the distance calculation).
         */
        float x, y, z;
        /**
         * Half extents: the quad spans plus and minus hw along the camera's right axis and plus
         * and minus hh along its up axis.
         */
        float hw, hh;
        /**
         * Atlas cell rectangle; vTop goes on the two upper vertices and vBottom on the two lower
         * ones.
         */
        float u0, vTop, u1, vBottom;
        /**
         * Packed light and overlay, copied unchanged onto all four vertices.
         */
        int light, overlay;
    }

    /** A very far mob drawn as a plain lit box. {@code x,y,z} is the feet position relative to the camera. */
    private static final class Figure {
        float x, y, z;
        /**
         * Sine and cosine of the body yaw, used by box to build forward (-sin, cos) and right
         * (cos, sin) directions.
         */
        float sin, cos;
        float width, height;
        /**
         * Colours from the cache entry, passed straight through as vertex colours on a white
         * texture.
         */
        int head, body, legs;
        int light, overlay;
        /**
         * Chooses the stacked upright layout over the long four-legged one. For example, width 0.6
         * and height 1.95 gives 1.95 > 0.84, so upright.
         */
        boolean upright;
    }

    /**
     * Figures queued this frame. nextFigure uses its size as the index into FIGURE_POOL, so it
     * must be emptied before the next frame starts reusing pool slots.
     */
    private static final List<Figure> FIGURES = new ArrayList<>();
    private static final List<Figure> FIGURE_POOL = new ArrayList<>();
    /**
     * Created lazily on first use, then kept for the life of the class.
     */
    private static RenderType figureType;

    /**
     * Sprites grouped by render type, compared by identity, so each type is drawn in a single
     * batch. drawQueued empties the lists but keeps them for the next frame.
     */
    private static final Map<RenderType, List<Sprite>> QUEUE = new IdentityHashMap<>();
    private static final List<Sprite> POOL = new ArrayList<>();
    /**
     * Number of POOL entries handed out since the last drawQueued; entries past it are free.
     */
    private static int poolIndex;
    /**
     * True only between AFTER_CUTOUT_BLOCKS and AFTER_ENTITIES; entity renders outside that window
     * pass through untouched.
     */
    private static boolean inLevel;

    /**
     * Scratch buffers overwritten by every cellUv or frameFor call, so they must be read before
     * the next call.
     */
    private static final float[] TMP_UV = new float[4];
    /**
     * Filled by frameFor: index 0 and 1 are the sprite half width and half height, and index 2 is
     * the height of the hull centre above the feet.
     */
    private static final float[] TMP_FRAME = new float[3];

    /**
     * Published copies of the per-frame counters, updated only after a frame's queue has been
     * drawn so readers always see a complete frame.
     */
    public static int spritesLastFrame, hiddenLastFrame, fullLastFrame, figuresLastFrame;
    private static int spritesThisFrame, hiddenThisFrame, fullThisFrame, figuresThisFrame;

    private LodRenderer() {
    }

    /**
     * Runs the cache's pending work before any entity is drawn. A wholesale clear makes every
     * entity lose its hysteresis memory and recompute its loadout key once.
     */
    public static void onFrameStart(RenderFrameEvent.Pre event) {
        ImpostorCache.processPending();
        if (TIERS.size() > 8192) TIERS.clear();
        if (KEYS.size() > 8192) KEYS.clear();
    }

    public static void onRenderStage(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        // Opens the entity window and zeroes the counters for the new frame.
        if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            inLevel = true;
            figuresThisFrame = 0;
            fullThisFrame = 0;
            hiddenThisFrame = 0;
            spritesThisFrame = 0;
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            // Draws first, then closes the window, so no later entity render this frame can queue
            // work that would wait until the next frame's draw.
            drawQueued(event.getPoseStack(), event.getCamera());
            inLevel = false;
            spritesLastFrame = spritesThisFrame;
            figuresLastFrame = figuresThisFrame;
            hiddenLastFrame = hiddenThisFrame;
            fullLastFrame = fullThisFrame;
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // Closes the window again at the end of the level so nothing afterwards in the frame
            // is intercepted.
            inLevel = false;
        }
    }

    public static void onNameTag(RenderNameTagEvent event) {
        // While baking, name tags are suppressed; onRenderLiving likewise ignores all entities in
        // that state.
        if (ImpostorCache.baking) event.setCanRender(TriState.FALSE);
    }

    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (ImpostorCache.baking || !inLevel) return;
        LodSettings s = LodSettings.current;
        if (!s.enabled) return;

        LivingEntity e = event.getEntity();
        Minecraft mc = Minecraft.getInstance();
        // Dropping the tier means that when the entity becomes eligible again it starts from FULL
        // with no hysteresis.
        if (!eligible(e, s, mc)) {
            TIERS.remove(e.getId());
            return;
        }

        float pt = event.getPartialTick();
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cam = camera.getPosition();
        Vec3 pos = e.getPosition(pt);
        // Distance to the hull centre.
        ImpostorCache.frameFor(e, TMP_FRAME);
        double cx = pos.x;
        double cy = pos.y + TMP_FRAME[2];
        double cz = pos.z;
        double dx = cx - cam.x, dy = cy - cam.y, dz = cz - cam.z;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // A detached camera swaps in the separate RTS set of thresholds.
        boolean rts = isRtsCamera(mc, cam, pt, s);
        double full = rts ? s.rtsFullDetail : s.fullDetail;
        double hide = rts ? s.rtsHide : s.hide;
        double figure = rts ? s.rtsFigure : s.figure;

        // Only the full-detail threshold becomes screen-size based; hide and figure remain fixed
        // distances. For example, height 2, a 1080-pixel window, a 70° field of view (tan 35° ≈
        // 0.700) and screenPixels 40 give full ≈ 2160 / 56.0 ≈ 38.6.
        if (s.mode == LodConfig.Mode.SCREEN_SIZE) {
            double fov = Math.toRadians(mc.options.fov().get());
            double screenH = mc.getWindow().getHeight();
            // Distance at which the MEASURED height spans screenPixels pixels.
            full = e.getBbHeight() * screenH / (2.0 * Math.tan(fov / 2.0) * s.screenPixels);
        }

        // The tier from this entity's previous render, which decides which thresholds get the
        // hysteresis reduction.
        byte prev = TIERS.getOrDefault(e.getId(), FULL);
        // The figure tier never starts nearer than the sprite tier.
        if (figure > 0 && figure < full) figure = full;
        byte tier = tierFor(dist, full, figure, hide, s.hysteresis, prev);
        TIERS.put(e.getId(), tier);

        // FULL leaves the event uncancelled, so the normal renderer draws the entity.
        if (tier == FULL) {
            fullThisFrame++;
            return;
        }
        if (tier == HIDDEN) {
            hiddenThisFrame++;
            event.setCanceled(true);
            return;
        }

        // Uses the memoised key, so equipment changes may take up to 10 ticks to reach the
        // impostor lookup.
        long key = loadoutKey(e, false);
        ImpostorCache.Entry entry = ImpostorCache.get(key, e);
        if (entry == null) {
            // No impostor available yet; render the entity normally.
            fullThisFrame++;
            return;
        }

        float body = Facing.bodyYaw(e, pt);

        // Figures are anchored at the feet rather than the hull centre, because box heights are
        // measured from the ground.
        if (tier == FIGURE) {
            Figure f = nextFigure();
            f.x = (float) (pos.x - cam.x);
            f.y = (float) (pos.y - cam.y);
            f.z = (float) (pos.z - cam.z);
            f.sin = Mth.sin(body * Mth.DEG_TO_RAD);
            f.cos = Mth.cos(body * Mth.DEG_TO_RAD);
            f.width = e.getBbWidth();
            f.height = e.getBbHeight();
            f.upright = f.height > f.width * 1.4F;
            f.head = entry.headColor;
            f.body = entry.bodyColor;
            f.legs = entry.legColor;
            f.light = mc.getEntityRenderDispatcher().getPackedLightCoords(e, pt);
            f.overlay = LivingEntityRenderer.getOverlayCoords(e, 0.0F);
            figuresThisFrame++;
            event.setCanceled(true);
            return;
        }

        // Pick the baked pitch closest to the viewer's elevation angle.
        double horiz = Math.sqrt(dx * dx + dz * dz);
        float elevation = (float) Math.toDegrees(Math.atan2(-dy, horiz));
        float[] pitches = s.pitches;
        int pIndex = 0;
        float best = Float.MAX_VALUE;
        // Strict less-than means ties go to the earlier pitch; an empty pitch array leaves index
        // 0.
        for (int i = 0; i < pitches.length; i++) {
            float d = Math.abs(pitches[i] - elevation);
            if (d < best) {
                best = d;
                pIndex = i;
            }
        }

        // Angle of the viewer around the body axis, rounded to the nearest baked yaw step.
        double phi = Math.toRadians(body);
        double tx = -dx, tz = -dz; // towards the viewer
        double lx = tx * Math.cos(phi) + tz * Math.sin(phi);
        double lz = -tx * Math.sin(phi) + tz * Math.cos(phi);
        double alpha = Math.toDegrees(Math.atan2(-lx, lz));
        // For example, with 8 steps of 45°: 100° gives 2.22, which rounds to 2. -170° gives -3.78,
        // which rounds to -4, and floorMod maps it to 4, keeping the index in 0..7.
        int yIndex = Math.floorMod(Math.round((float) ((alpha + entry.bakeYaw) / (360.0 / s.yawSteps))), s.yawSteps);

        ImpostorCache.cellUv(entry, pIndex, yIndex, TMP_UV);

        Sprite sp = nextSprite();
        sp.x = (float) dx;
        sp.y = (float) dy;
        sp.z = (float) dz;
        sp.hw = TMP_FRAME[0];
        sp.hh = TMP_FRAME[1];
        sp.u0 = TMP_UV[0];
        sp.vTop = TMP_UV[1];
        sp.u1 = TMP_UV[2];
        sp.vBottom = TMP_UV[3];
        sp.light = mc.getEntityRenderDispatcher().getPackedLightCoords(e, pt);
        sp.overlay = LivingEntityRenderer.getOverlayCoords(e, 0.0F);
        // The list for a render type is created once and reused in later frames.
        QUEUE.computeIfAbsent(ImpostorCache.renderType(entry), k -> new ArrayList<>()).add(sp);
        spritesThisFrame++;
        event.setCanceled(true);
    }

    private static boolean eligible(LivingEntity e, LodSettings s, Minecraft mc) {
        // Checks run from cheapest to costliest. Anything rejected here keeps its normal render.
        if (e == mc.getCameraEntity()) return false;
        if (e instanceof Player) {
            if (!s.includePlayers) return false;
        } else if (!s.typeAllowed(e.getType())) return false;
        if (e.isInvisible() || e.deathTime > 0 || e.isSleeping()) return false;
        if (s.keepGlowing && e.isCurrentlyGlowing()) return false;
        if (s.keepNamed && e.hasCustomName()) return false;
        // Entities taller than maxHeight always render fully.
        return e.getBbHeight() <= s.maxHeight;
    }

    /** True when the viewer is not standing in the player's head, which covers scrolled RTS cams. */
    private static boolean isRtsCamera(Minecraft mc, Vec3 cam, float pt, LodSettings s) {
        // Without a local player there is nothing to compare against, so normal thresholds apply.
        if (mc.player == null) return false;
        // Viewing through any other entity counts as a detached camera.
        if (mc.getCameraEntity() != mc.player) return true;
        // Squared distances avoid a square root. For example, a threshold of 2 compares against 4.
        return cam.distanceToSqr(mc.player.getEyePosition(pt)) > s.rtsThreshold * s.rtsThreshold;
    }

    /**
     * Picks the tier for a distance. A threshold that was already crossed in the previous
     * frame is moved closer by {@code hyst}, so entities do not flicker between tiers.
     */
    private static byte tierFor(double dist, double full, double figure, double hide, double hyst, byte prev) {
        // A non-positive hide or figure distance disables that tier. Checks go from farthest to
        // nearest, so the first crossed threshold wins.
        if (hide > 0) {
            double hideAt = (prev == HIDDEN) ? hide - hyst : hide;
            if (dist > hideAt) return HIDDEN;
        }
        if (figure > 0) {
            // Coming out of HIDDEN also gets the relaxed figure threshold, so the entity steps
            // down to FIGURE rather than jumping straight to SPRITE.
            double figureAt = (prev == FIGURE || prev == HIDDEN) ? figure - hyst : figure;
            if (dist > figureAt) return FIGURE;
        }
        // For example, full 48 and hyst 4 at distance 46: a previous SPRITE stays SPRITE because
        // 46 > 44, while a previous FULL stays FULL because 46 ≤ 48.
        double spriteAt = (prev != FULL) ? full - hyst : full;
        return dist > spriteAt ? SPRITE : FULL;
    }

    /**
     * Hash of everything that changes how an entity looks: type, texture, a few state flags
     * and every equipment slot. Memoised per entity for up to 10 ticks unless {@code force}.
     */
    public static long loadoutKey(LivingEntity e, boolean force) {
        long[] cached = KEYS.get(e.getId());
        // A key computed at tick 100 is reused for ticks 100–109 and recomputed at 110. A
        // tickCount lower than the stored one, as when an id is reused, also forces a recompute.
        if (!force && cached != null && e.tickCount - cached[1] < 10 && e.tickCount >= cached[1])
            return cached[0];

        // The 64-bit FNV offset basis, used as the seed.
        long h = 0xcbf29ce484222325L;
        h = mix(h, BuiltInRegistries.ENTITY_TYPE.getId(e.getType()));
        h = mix(h, textureHash(e));
        // Bits 0–3 hold the four booleans, the main-arm ordinal starts at bit 4 and the pose
        // ordinal starts at bit 6.
        int flags = (e.isBaby() ? 1 : 0) | (e.isPassenger() ? 2 : 0) | (e.isUsingItem() ? 4 : 0)
                | (e instanceof Mob m && m.isAggressive() ? 8 : 0) | (e.getMainArm().ordinal() << 4)
                | (e.getPose().ordinal() << 6);
        h = mix(h, flags);
        // Every slot is mixed, even when empty, so the same item in a different slot gives a
        // different hash.
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = e.getItemBySlot(slot);
            h = mix(h, stack.isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack));
        }

        // The array is updated in place, so the map is written only the first time.
        if (cached == null) {
            cached = new long[2];
            KEYS.put(e.getId(), cached);
        }
        cached[0] = h;
        cached[1] = e.tickCount;
        return h;
    }

    /**
     * Any failure or null texture contributes 0 instead of aborting the key computation.
     */
    private static int textureHash(LivingEntity e) {
        try {
            EntityRenderer<? super LivingEntity> renderer = Minecraft.getInstance()
                    .getEntityRenderDispatcher()
                    .getRenderer(e);
            var tex = renderer.getTextureLocation(e);
            return tex == null ? 0 : tex.hashCode();
        } catch (Throwable t) {
            return 0;
        }
    }

    // Hash-combine step followed by a multiply with the 64-bit FNV prime.
    private static long mix(long h, long v) {
        // Order-dependent: each value is added on top of a constant and shifted copies of h, so
        // even zero inputs change the state.
        h ^= v + 0x9e3779b97f4a7c15L + (h << 6) + (h >>> 2);
        return h * 0x100000001b3L;
    }

    /**
     * Grows the pool by one only when every existing record is in use. Reused records keep old
     * values, so callers must set every field.
     */
    private static Sprite nextSprite() {
        if (poolIndex == POOL.size()) POOL.add(new Sprite());
        return POOL.get(poolIndex++);
    }

    private static Figure nextFigure() {
        // Slot index equals the number of figures already queued this frame.
        int index = FIGURES.size();
        if (index == FIGURE_POOL.size()) FIGURE_POOL.add(new Figure());
        Figure f = FIGURE_POOL.get(index);
        FIGURES.add(f);
        return f;
    }

    /**
     * A 4×4 all-white texture, so the vertex colour alone decides each box's colour.
     */
    private static RenderType figureType() {
        if (figureType == null) {
            var id = ResourceLocation.fromNamespaceAndPath("ixladex_lod", "white");
            var white = new DynamicTexture(4, 4, false);
            // The fill runs only when pixel data exists; the upload and registration happen either
            // way.
            if (white.getPixels() != null) white.getPixels().fillRect(0, 0, 4, 4, 0xFFFFFFFF);
            white.upload();
            Minecraft.getInstance().getTextureManager().register(id, white);
            figureType = RenderType.entityCutoutNoCull(id);
        }
        return figureType;
    }

    /** Draws the queued figures as coloured boxes on a plain white texture. */
    private static void drawFigures(MultiBufferSource.BufferSource buffers, Matrix4f m, Matrix3f n) {
        if (FIGURES.isEmpty()) return;
        var type = figureType();
        VertexConsumer vc = buffers.getBuffer(type);
        var p = new Vector3f();
        var nv = new Vector3f();
        // Upright layout: legs take 0–42% of the height, body 42–78% and head 78–100%. The other
        // layout moves the head forward by 0.72 width and lets it reach 1.06 of the height.
        for (int i = 0, count = FIGURES.size(); i < count; i++) {
            Figure f = FIGURES.get(i);
            float w = f.width, h = f.height;
            if (f.upright) {
                box(vc, m, n, p, nv, f, 0.40f * w, 0.24f * w, 0, 0f, 0.42f * h, f.legs);
                box(vc, m, n, p, nv, f, 0.70f * w, 0.26f * w, 0, 0.42f * h, 0.78f * h, f.body);
                box(vc, m, n, p, nv, f, 0.32f * w, 0.32f * w, 0, 0.78f * h, h, f.head);
            } else {
                box(vc, m, n, p, nv, f, 0.24f * w, 0.50f * w, 0, 0f, 0.38f * h, f.legs);
                box(vc, m, n, p, nv, f, 0.30f * w, 0.62f * w, 0, 0.38f * h, 0.86f * h, f.body);
                box(vc, m, n, p, nv, f, 0.16f * w, 0.18f * w, 0.72f * w, 0.66f * h, 1.06f * h, f.head);
            }
        }
        // Flushes the figure batch before clearing the list that nextFigure indexes from.
        buffers.endBatch(type);
        FIGURES.clear();
    }

    /** Axis-aligned box in body space (+z forward), horizontal sides turned by the facing. */
    private static void box(VertexConsumer vc, Matrix4f m, Matrix3f n, Vector3f p, Vector3f nv,
            Figure f, float hx, float hz, float cz, float y0, float y1, int color) {
        // At yaw 0, forward is +z and right is +x; both turn with the body.
        float fx = -f.sin, fz = f.cos; // forward
        float rx = f.cos, rz = f.sin; // right
        // The box centre, shifted forward by cz.
        float centreX = f.x + fx * cz, centreZ = f.z + fz * cz;
        // Footprint corners: a rear left, b rear right, c front right, d front left.
        float ax = centreX - rx * hx - fx * hz, az = centreZ - rz * hx - fz * hz;
        float bx = centreX + rx * hx - fx * hz, bz = centreZ + rz * hx - fz * hz;
        float ccx = centreX + rx * hx + fx * hz, ccz = centreZ + rz * hx + fz * hz;
        float dx = centreX - rx * hx + fx * hz, dz = centreZ - rz * hx + fz * hz;
        float lo = f.y + y0, hi = f.y + y1;
        side(vc, m, n, p, nv, f, dx, dz, ccx, ccz, lo, hi, fx, fz, color); // front
        side(vc, m, n, p, nv, f, bx, bz, ax, az, lo, hi, -fx, -fz, color); // back
        side(vc, m, n, p, nv, f, ccx, ccz, bx, bz, lo, hi, rx, rz, color); // right
        side(vc, m, n, p, nv, f, ax, az, dx, dz, lo, hi, -rx, -rz, color); // left
        // top
        n.transform(0, 1, 0, nv);
        corner(vc, m, p, nv, f, ax, hi, az, color);
        corner(vc, m, p, nv, f, dx, hi, dz, color);
        corner(vc, m, p, nv, f, ccx, hi, ccz, color);
        corner(vc, m, p, nv, f, bx, hi, bz, color);
        // No bottom face.
    }

    private static void side(VertexConsumer vc, Matrix4f m, Matrix3f n, Vector3f p, Vector3f nv,
            Figure f, float x0, float z0, float x1, float z1, float lo, float hi, float nx, float nz, int color) {
        // All four corners of a side share one flat normal.
        n.transform(nx, 0, nz, nv);
        corner(vc, m, p, nv, f, x0, lo, z0, color);
        corner(vc, m, p, nv, f, x1, lo, z1, color);
        corner(vc, m, p, nv, f, x1, hi, z1, color);
        corner(vc, m, p, nv, f, x0, hi, z0, color);
    }

    private static void corner(VertexConsumer vc, Matrix4f m, Vector3f p, Vector3f nv, Figure f,
            float x, float y, float z, int color) {
        // Positions are camera-relative, and the stage pose maps them into view space.
        m.transformPosition(x, y, z, p);
        // UV 0.5, 0.5 samples the centre of the white texture.
        vc.addVertex(p.x, p.y, p.z, color, 0.5f, 0.5f, f.overlay, f.light, nv.x, nv.y, nv.z);
    }

    /** Draws the queued figures, then the sprites as quads facing the camera. */
    private static void drawQueued(PoseStack poseStack, Camera camera) {
        // Uses the client's shared buffer source, ending each batch explicitly rather than waiting
        // for a later flush.
        var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        PoseStack.Pose pose = poseStack.last();
        Matrix4f m = pose.pose();
        Matrix3f n = pose.normal();

        drawFigures(buffers, m, n);
        // The sprite pool index is reset even when no sprites were queued.
        if (QUEUE.isEmpty()) {
            poolIndex = 0;
            return;
        }

        // One upward normal is shared by every sprite, so lighting does not depend on which way a
        // quad faces.
        var normal = n.transform(new Vector3f(0, 1, 0));
        Quaternionf rot = camera.rotation();
        // Right and up come from the camera rotation, so each quad lies parallel to the screen and
        // tilts with the camera's pitch.
        var right = rot.transform(new Vector3f(1, 0, 0));
        var up = rot.transform(new Vector3f(0, 1, 0));
        var p = new Vector3f();

        for (var group : QUEUE.entrySet()) {
            List<Sprite> list = group.getValue();
            if (list.isEmpty()) continue;
            VertexConsumer vc = buffers.getBuffer(group.getKey());
            for (Sprite s : list) {
                float rx = right.x * s.hw, ry = right.y * s.hw, rz = right.z * s.hw;
                float ux = up.x * s.hh, uy = up.y * s.hh, uz = up.z * s.hh;
                // Vertex data: position, color, u, v, overlay, light, normal.
                vertex(vc, m, p, s.x + rx - ux, s.y + ry - uy, s.z + rz - uz, s.u1, s.vBottom, s, normal);
                vertex(vc, m, p, s.x + rx + ux, s.y + ry + uy, s.z + rz + uz, s.u1, s.vTop, s, normal);
                vertex(vc, m, p, s.x - rx + ux, s.y - ry + uy, s.z - rz + uz, s.u0, s.vTop, s, normal);
                vertex(vc, m, p, s.x - rx - ux, s.y - ry - uy, s.z - rz - uz, s.u0, s.vBottom, s, normal);
            }
            // Each render type is flushed right after its sprites, then its list is emptied but
            // left in the map.
            buffers.endBatch(group.getKey());
            list.clear();
        }
        poolIndex = 0;
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vector3f p, float x, float y, float z, float u,
                               float v, Sprite s, Vector3f normal) {
        m.transformPosition(x, y, z, p);
        // White vertex colour leaves the baked texture unchanged.
        vc.addVertex(p.x, p.y, p.z, 0xFFFFFFFF, u, v, s.overlay, s.light, normal.x, normal.y, normal.z);
    }

    /**
     * Drops every remembered tier and key and every queued draw. Pooled records stay allocated for
     * reuse.
     */
    public static void clear() {
        TIERS.clear();
        KEYS.clear();
        for (List<Sprite> l : QUEUE.values()) l.clear();
        QUEUE.clear();
        FIGURES.clear();
        poolIndex = 0;
    }
}
