package com.ixladex.lod;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Baked sprites, one per <b>appearance loadout</b>, packed into a few large atlas
 * textures.
 *
 * <p>Entities that share a loadout share one bake, and every entry on a page
 * draws with the same render type.
 */
public final class ImpostorCache {
    /**
     * When the queue is full, a new key is not recorded at all, so a later get() can still queue
     * it once there is room.
     */
    private static final int MAX_PENDING = 256;

    public static final class Entry {
        final long key;
        /**
         * page and slot stay -1 while no atlas space is held.
         */
        int page = -1;
        int slot = -1;
        boolean ready;
        long lastUsedFrame;
        WeakReference<LivingEntity> sample;
        /** Body yaw the views were baked at. */
        float bakeYaw;
        /**
         * These defaults stay until sampleColours reads real pixels.
         */
        int headColor = 0xFFB0B0B0, bodyColor = 0xFF909090, legColor = 0xFF707070;

        Entry(long key) { this.key = key; }
    }

    /** One atlas page: a texture, its registration, and a slot occupancy map. */
    private static final class Page {
        final ResourceLocation id;
        final DynamicTexture texture;
        final RenderType renderType;
        final Entry[] slots; // null when free

        Page(int index, LodSettings s, int slotCount) {
            this.id = ResourceLocation.fromNamespaceAndPath(IxladexLod.MOD_ID, "atlas/" + index);
            this.texture = new DynamicTexture(s.atlasSize, s.atlasSize, /* clear */ true);
            this.texture.upload();
            this.texture.setFilter(s.smooth, /* mipmap */ false);
            // Registered under id so the render type can sample it by location, and so clear() can
            // release it by the same id.
            Minecraft.getInstance().getTextureManager().register(id, texture);
            // Built once per page; every entry on it shares it.
            this.renderType = RenderType.entityCutoutNoCull(id);
            this.slots = new Entry[slotCount];
        }
    }

    private static final Long2ObjectOpenHashMap<Entry> ENTRIES = new Long2ObjectOpenHashMap<>();
    private static final ArrayDeque<Entry> PENDING = new ArrayDeque<>();
    private static final List<Page> PAGES = new ArrayList<>();

    private static TextureTarget target;
    private static MultiBufferSource.BufferSource bakeBuffers;
    private static ByteBufferBuilder bakeBytes;
    private static ByteBuffer colourBytes;

    /** True while bake() renders an entity into the sprite target. */
    public static boolean baking;

    /** Monotonic frame counter for LRU. */
    public static long frame;

    /** Diagnostics. */
    public static int bakedTotal, evictedTotal;

    private ImpostorCache() {
    }

    /**
     * The baked entry for this loadout, or {@code null} if not baked yet (it is
     * queued for baking).
     */
    public static Entry get(long key, LivingEntity sample) {
        Entry e = ENTRIES.get(key);
        if (e == null) {
            if (PENDING.size() >= MAX_PENDING) {
                return null; // bounded: a pathological roster cannot grow this without end
            }
            e = new Entry(key);
            e.sample = new WeakReference<>(sample);
            ENTRIES.put(key, e);
            PENDING.add(e);
            return null;
        }
        if (!e.ready) {
            // Refresh the sample if the old one is gone, so the bake has a live
            // example to render.
            if (e.sample == null || e.sample.get() == null) {
                e.sample = new WeakReference<>(sample);
            }
            return null;
        }
        // allocate() evicts by this value, so only drawn entries stay fresh.
        e.lastUsedFrame = frame;
        return e;
    }

    /** The atlas render type this loadout samples from. */
    public static RenderType renderType(Entry e) {
        // Only valid for an entry that holds a slot, i.e. one get() returned.
        return PAGES.get(e.page).renderType;
    }

    /**
     * The UV rectangle for one view, written into {@code out} as {@code {u0, v0,
     * u1, v1}}. Takes an array rather than returning one to avoid an allocation
     * per call.
     */
    public static void cellUv(Entry e, int pitchIndex, int yawIndex, float[] out) {
        LodSettings s = LodSettings.current;
        // A loadout's views are consecutive cells, pitch-major. Example: atlasSize 1024 and
        // spriteW 64 give 16 cells per row; cell 35 sits at column 3, row 2, so cx = 192 and cy =
        // 2 * spriteH.
        int cell = e.slot * s.cellsPerLoadout() + pitchIndex * s.yawSteps + yawIndex;
        int perRow = s.atlasSize / s.spriteW;
        int cx = (cell % perRow) * s.spriteW;
        int cy = (cell / perRow) * s.spriteH;
        float inv = 1f / s.atlasSize;
        out[0] = cx * inv;
        // V runs the other way from U: v0 is the cell's far edge, matching how bake() copies rows
        // into the page.
        out[1] = (cy + s.spriteH) * inv;
        out[2] = (cx + s.spriteW) * inv;
        out[3] = cy * inv;
    }

    public static int size() { return ENTRIES.size(); }
    public static int pending() { return PENDING.size(); }
    public static int pages() { return PAGES.size(); }

    /**
     * Half-extents of the orthographic camera framing this entity, plus the world
     * y the projection centres on. One place decides this, bake uses it to point
     * the sprite and draw uses it so the geometry lands where its pixels are.
     */
    public static void frameFor(Entity entity, float[] out) {
        LodSettings s = LodSettings.current;
        // The larger box side frames the entity, so wide mobs fit. Example: height 1.8, width 0.6,
        // margin 0.1 give halfH 1.0; a 64x128 sprite gives half-width 0.5, and centreY is 0.9.
        float size = Math.max(entity.getBbHeight(), entity.getBbWidth());
        float halfH = (float) (size * 0.5 + s.frameMargin);
        out[0] = halfH * s.spriteW / s.spriteH;
        out[1] = halfH;
        out[2] = entity.getBbHeight() * 0.5f;
    }

    /** Drops all pages and entries; render thread only. */
    public static void clear() {
        RenderSystem.assertOnRenderThread();
        for (Page p : PAGES) {
            Minecraft.getInstance().getTextureManager().release(p.id);
        }
        PAGES.clear();
        ENTRIES.clear();
        PENDING.clear();
        if (target != null) {
            // Recreated lazily by the next bake.
            target.destroyBuffers();
            target = null;
        }
    }

    /** Drains a bounded number of bakes. Runs once per frame from a safe point. */
    public static void processPending() {
        // Counts every frame, even when disabled or idle, so LRU ages follow real frames.
        frame++;
        LodSettings s = LodSettings.current;
        Minecraft mc = Minecraft.getInstance();
        if (!s.enabled || mc.level == null || PENDING.isEmpty()) {
            return;
        }
        int budget = s.bakesPerFrame;
        // At most one pass over the entries queued when this frame started.
        int guard = PENDING.size();
        while (budget > 0 && guard-- > 0 && !PENDING.isEmpty()) {
            Entry e = PENDING.poll();
            LivingEntity sample = e.sample == null ? null : e.sample.get();
            // The sample's loadout may have changed since it was queued; baking it would store
            // another look under e.key.
            if (sample == null || sample.isRemoved() || sample.level() != mc.level
                    || LodRenderer.loadoutKey(sample, true) != e.key) {
                // Dropping the key lets the next sighting queue it again with a fresh sample.
                ENTRIES.remove(e.key); // its examples are gone, free the key
                continue;
            }
            // A slot is only taken when a bake is about to run.
            if (!allocate(e, s)) {
                // Put back at the head so it keeps its turn.
                PENDING.addFirst(e); // nothing reusable this frame, try later
                return;
            }
            try {
                bake(sample, e, s);
                e.ready = true;
                e.lastUsedFrame = frame;
                bakedTotal++;
            } catch (Throwable t) {
                // Never let one bad mesh break the frame.
                IxladexLod.LOGGER.warn("Could not bake sprite for {}: {}",
                        sample.getType(), t.toString());
                freeSlot(e); // give the texture space back
                e.sample = null; // release the entity so it can be collected
            }
            // Only attempted bakes spend budget; stale entries skipped above do not.
            budget--;
        }
    }

    /**
     * Finds a slot for the entry: a free one anywhere, a fresh page while budget
     * remains, or the least recently drawn one that was not drawn in the last
     * two frames.
     */
    private static boolean allocate(Entry e, LodSettings s) {
        // Example: atlasSize 1024 with 64x128 sprites gives 16 * 8 = 128 cells; at 16 cells per
        // loadout, 8 slots per page.
        int cells = (s.atlasSize / s.spriteW) * (s.atlasSize / s.spriteH);
        int slotsPerPage = cells / s.cellsPerLoadout();
        if (slotsPerPage <= 0) return false; // a sprite bigger than its page

        for (int p = 0; p < PAGES.size(); p++) {
            Entry[] slots = PAGES.get(p).slots;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) return assign(e, p, i);
            }
        }
        if (PAGES.size() < s.atlasPages) {
            PAGES.add(new Page(PAGES.size(), s, slotsPerPage));
            return assign(e, PAGES.size() - 1, 0);
        }

        int bestP = -1, bestI = -1;
        long oldest = Long.MAX_VALUE;
        for (int p = 0; p < PAGES.size(); p++) {
            Entry[] slots = PAGES.get(p).slots;
            for (int i = 0; i < slots.length; i++) {
                Entry o = slots[i];
                // Every slot is occupied here, since the first scan found none free. Entries drawn
                // in the last two frames are never taken.
                if (o.lastUsedFrame < oldest && o.lastUsedFrame < frame - 2) {
                    oldest = o.lastUsedFrame;
                    bestP = p;
                    bestI = i;
                }
            }
        }
        if (bestP < 0) return false;
        Entry old = PAGES.get(bestP).slots[bestI];
        // The evicted key is forgotten, so its next sighting queues a fresh bake.
        ENTRIES.remove(old.key);
        evictedTotal++;
        return assign(e, bestP, bestI);
    }

    private static boolean assign(Entry e, int page, int slot) {
        PAGES.get(page).slots[slot] = e;
        e.page = page;
        e.slot = slot;
        return true;
    }

    private static void freeSlot(Entry e) {
        if (e.page >= 0 && e.page < PAGES.size()) {
            PAGES.get(e.page).slots[e.slot] = null;
        }
        e.page = -1;
        e.slot = -1;
    }

    /**
     * The garment colours of a freshly baked front view, read from the pixels
     * actually rasterised.
     *
     * <p>Bands are sampled over the entity's box: head, torso, legs. Only a
     * column around the centre, as wide as the entity, is read.
     */
    private static void sampleColours(Entry entry, LivingEntity entity, LodSettings s,
                                      float hw, float hh, float centreY) {
        try {
            int w = s.spriteW;
            int h = s.spriteH;
            // Grown only when too small, and reused across bakes.
            if (colourBytes == null || colourBytes.capacity() < w * h * 4) {
                colourBytes = BufferUtils.createByteBuffer(w * h * 4);
            }
            colourBytes.clear();
            // Reads from the read framebuffer, which bake() has just bound to the sprite target.
            GL11.glReadPixels(0, 0, w, h,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                    colourBytes);

            // Rows of the feet and of the top of the entity box in the target
            // (row 0 is the bottom of the projection).
            float feetRow = (hh - centreY) / (2f * hh) * h;
            // Example: hh 1.0, centreY 0.9, h 128 give feetRow 6.4 and topRow 121.6.
            float topRow  = (hh + centreY) / (2f * hh) * h;

            // At least 2 pixels either side of centre, so thin entities still yield samples.
            float halfCols = Math.max(2f, entity.getBbWidth() * 0.5f / (2f * hw) * w);
            int x0 = Math.max(0, Math.round(w * 0.5f - halfCols));
            int x1 = Math.min(w, Math.round(w * 0.5f + halfCols));

            long[] sum = new long[9];
            int[] count = new int[3];
            for (int row = Math.max(0, (int) feetRow); row < Math.min(h, (int) Math.ceil(topRow)); row++) {
                float t = (row + 0.5f - feetRow) / Math.max(1f, topRow - feetRow);
                // Measured from the feet: below 42% is legs, 42% to 78% is torso, the rest is
                // head.
                int band = t < 0.42f ? 2 : t < 0.78f ? 1 : 0; // 0=head 1=torso 2=legs
                for (int x = x0; x < x1; x++) {
                    int i = (row * w + x) * 4;
                    // Pixels under half alpha are treated as the transparent background.
                    if ((colourBytes.get(i + 3) & 0xFF) < 128) continue;
                    sum[band * 3]     += colourBytes.get(i) & 0xFF;
                    sum[band * 3 + 1] += colourBytes.get(i + 1) & 0xFF;
                    sum[band * 3 + 2] += colourBytes.get(i + 2) & 0xFF;
                    count[band]++;
                }
            }
            int[] out = new int[3];
            int fallback = 0xFF909090;
            for (int b = 0; b < 3; b++) {
                if (count[b] == 0) continue;
                out[b] = 0xFF000000
                        | (int) (sum[b * 3] / count[b]) << 16
                        | (int) (sum[b * 3 + 1] / count[b]) << 8
                        | (int) (sum[b * 3 + 2] / count[b]);
                // An averaged colour always carries 0xFF alpha and is never 0, so 0 in out marks
                // an empty band. fallback ends as the last band that had pixels.
                fallback = out[b];
            }
            entry.headColor = out[0] != 0 ? out[0] : out[1] != 0 ? out[1] : fallback;
            entry.bodyColor = out[1] != 0 ? out[1] : fallback;
            entry.legColor = out[2] != 0 ? out[2] : out[1] != 0 ? out[1] : fallback;
        } catch (Throwable t) {
            // Keep the defaults: a sampling failure must never fail the bake.
        }
    }

    private static void bake(LivingEntity entity, Entry entry, LodSettings s) {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();

        // Recreated when the pixel size changes (config reload mid-session).
        if (target == null || target.width != s.spriteW || target.height != s.spriteH) {
            if (target != null) {
                target.destroyBuffers();
            }
            // With a depth buffer, the model's nearer faces hide its farther ones.
            target = new TextureTarget(s.spriteW, s.spriteH, true, Minecraft.ON_OSX);
            target.setClearColor(0f, 0f, 0f, 0f);
        }
        if (bakeBuffers == null) {
            bakeBytes = new ByteBufferBuilder(1 << 18);
            bakeBuffers = MultiBufferSource.immediate(bakeBytes);
        }

        // Frame from the real render box, upright and centred on the model.
        float[] frame = new float[3];
        frameFor(entity, frame);
        float hw = frame[0], hh = frame[1], centreY = frame[2];

        // ---- Save every field the bake overrides ------------------------------
        float bakeYaw = Facing.bakeYaw(entity);
        entry.bakeYaw = bakeYaw;
        LivingEntity vehicle = entity.getVehicle() instanceof LivingEntity v ? v : null;
        float bodyRot = entity.yBodyRot, bodyRotO = entity.yBodyRotO;
        float headRot = entity.yHeadRot, headRotO = entity.yHeadRotO;
        float yRot = entity.getYRot(), yRotO = entity.yRotO;
        float xRot = entity.getXRot(), xRotO = entity.xRotO;
        float attack = entity.attackAnim, attackO = entity.oAttackAnim;
        float walk = entity.walkAnimation.speed();
        int hurt = entity.hurtTime;
        float vBody = 0, vBodyO = 0, vHead = 0, vHeadO = 0, vYRot = 0, vYRotO = 0, vWalk = 0;
        if (vehicle != null) {
            vBody = vehicle.yBodyRot; vBodyO = vehicle.yBodyRotO;
            vHead = vehicle.yHeadRot; vHeadO = vehicle.yHeadRotO;
            vYRot = vehicle.getYRot(); vYRotO = vehicle.yRotO;
            vWalk = vehicle.walkAnimation.speed();
        }

        boolean shadows = mc.options.entityShadows().get();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        RenderSystem.backupProjectionMatrix();
        modelView.pushMatrix();
        // Set for the whole bake so render hooks can tell a bake from a world draw.
        baking = true;

        try {
            entity.yBodyRotO = 0;
            entity.yBodyRot = 0;
            entity.yHeadRotO = 0;
            entity.yHeadRot = 0;
            entity.setYRot(0);
            entity.yRotO = 0;
            entity.setXRot(0);
            entity.xRotO = 0;
            entity.oAttackAnim = 0;
            entity.attackAnim = 0;
            entity.walkAnimation.setSpeed(0);
            entity.hurtTime = 0;
            if (vehicle != null) {
                vehicle.yBodyRotO = 0;
                vehicle.yBodyRot = 0;
                vehicle.yHeadRotO = 0;
                vehicle.yHeadRot = 0;
                vehicle.setYRot(0);
                vehicle.yRotO = 0;
                vehicle.walkAnimation.setSpeed(0);
            }

            // The ortho box matches frameFor(), so the sprite's pixels line up with the quad the
            // renderer draws.
            Matrix4f proj = new Matrix4f().setOrtho(-hw, hw, -hh, hh, -1000f, 1000f);
            RenderSystem.setProjectionMatrix(proj, VertexSorting.ORTHOGRAPHIC_Z);
            modelView.identity();
            RenderSystem.applyModelViewMatrix();
            Lighting.setupFor3DItems();
            dispatcher.setRenderShadow(false);
            RenderSystem.enableDepthTest();

            int perRow = s.atlasSize / s.spriteW;
            int textureId = mc.getTextureManager().getTexture(PAGES.get(entry.page).id).getId();

            // One target render per view, each copied into the atlas as it is made.
            for (int p = 0; p < s.pitches.length; p++) {
                for (int y = 0; y < s.yawSteps; y++) {
                    // The clear colour has alpha 0, so every view starts transparent.
                    target.clear(Minecraft.ON_OSX);
                    target.bindWrite(true);

                    float yaw = y * 360f / s.yawSteps;

                    PoseStack pose = new PoseStack();
                    // Applied in reverse order: the model is lowered by centreY so its centre is
                    // at the origin, then turned by yaw, then tilted by pitch.
                    pose.mulPose(Axis.XP.rotationDegrees(s.pitches[p]));
                    pose.mulPose(Axis.YP.rotationDegrees(yaw));
                    pose.translate(0, -centreY, 0);

                    // Full bright, through the entity's own renderer.
                    dispatcher.render(entity, 0, 0, 0, 0f, 1f, pose, bakeBuffers, 0xF000F0);
                    // Flushed before the copy; otherwise buffered geometry would be missing from
                    // the cell.
                    bakeBuffers.endBatch();

                    // Copy the target into this view's cell of the page.
                    int cell = entry.slot * s.cellsPerLoadout() + p * s.yawSteps + y;
                    int dx = (cell % perRow) * s.spriteW;
                    int dy = (cell / perRow) * s.spriteH;
                    // The copy reads the target from its origin into the page at (dx, dy).
                    // sampleColours also relies on this read binding, so it must follow it.
                    GlStateManager._glBindFramebuffer(
                            org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER, target.frameBufferId);
                    RenderSystem.bindTexture(textureId);
                    GL11.glCopyTexSubImage2D(
                            GL11.GL_TEXTURE_2D, 0,
                            dx, dy, 0, 0, s.spriteW, s.spriteH);

                    // Colours come from the first (front) view.
                    if (p == 0 && y == 0) {
                        sampleColours(entry, entity, s, hw, hh, centreY);
                    }
                }
            }

        } finally {
            // Restored even when rendering threw, so the live entity and the GL state leave the
            // bake unchanged.
            baking = false;
            entity.yBodyRot = bodyRot;
            entity.yBodyRotO = bodyRotO;
            entity.yHeadRot = headRot;
            entity.yHeadRotO = headRotO;
            entity.setYRot(yRot);
            entity.yRotO = yRotO;
            entity.setXRot(xRot);
            entity.xRotO = xRotO;
            entity.attackAnim = attack;
            entity.oAttackAnim = attackO;
            entity.walkAnimation.setSpeed(walk);
            entity.hurtTime = hurt;
            if (vehicle != null) {
                vehicle.yBodyRot = vBody;
                vehicle.yBodyRotO = vBodyO;
                vehicle.yHeadRot = vHead;
                vehicle.yHeadRotO = vHeadO;
                vehicle.setYRot(vYRot);
                vehicle.yRotO = vYRotO;
                vehicle.walkAnimation.setSpeed(vWalk);
            }
            dispatcher.setRenderShadow(shadows);
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            Lighting.setupLevel();

            // Back to the game's framebuffer.
            RenderTarget main = mc.getMainRenderTarget();
            // The rest of the frame draws to the main target again.
            main.bindWrite(true);
        }
    }

}
