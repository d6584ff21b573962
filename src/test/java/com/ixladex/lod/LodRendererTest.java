/*
 * Renders mobs and players at set distances through the client host and checks the tier counts
 * Lod.frames reports, the vertices each tier draws and the pixels of the atlas page. A mob is
 * drawn in full until its loadout is baked, so most tests render two frames before checking.
 * Config edits go through Lod.set and are followed by further frames. The cases cover distance
 * tiers and hysteresis, the screen-size and RTS-camera modes, filters, name tags during baking,
 * the bake limit, slot reuse, cell choice, the render-distance check, and stats, clear and logout.
 */
package com.ixladex.lod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.Vertex;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import standin.ClientHost;

class LodRendererTest {
    @TempDir
    Path dir;

    /**
     * Spawns a zombie with an item on its head, which gives it a loadout of its own, baked apart
     * from a bare zombie's.
     */
    private static LivingEntity wearing(ClientHost host, double x, Item head) {
        LivingEntity e = host.spawn(ClientHost.ZOMBIE, x, 64, 0, 0);
        e.setItemSlot(EquipmentSlot.HEAD, new ItemStack(head));
        return e;
    }

    /**
     * Compares two ARGB colours one 8-bit channel at a time, shifting by 0, 8, 16 and 24, and lets
     * each channel differ by up to 24.
     */
    private static void near(int expected, int argb, String what) {
        for (int shift = 0; shift < 32; shift += 8)
            assertEquals(expected >> shift & 0xFF, argb >> shift & 0xFF, 24, what);
    }

    @Test
    void tiersByDistanceDrawSpritesAndFiguresFromTheBake() throws Exception {
        ClientHost host = Lod.start(dir);
        Lod.set(host, "hideDistance", "250.0");
        Lod.set(host, "farRenderDistance", "300.0");
        // With hide at 250, zombies at 10, 60, 120 and 280 blocks fall in the full, sprite, figure
        // and hidden tiers; on the first frame the three visible ones still draw in full.
        for (double x : new double[] {10, 60, 120, 280}) host.spawn(ClientHost.ZOMBIE, x, 64, 0, 0);
        assertEquals("3 0 0 1", Lod.frames(host, 1), "not baked yet: drawn in full");
        assertEquals("1 1 1 1", Lod.frames(host, 1));

        // A full zombie model draws 72 vertices, so only the zombie at 10 blocks was rendered in
        // full.
        assertEquals(72, Lod.drawn("minecraft:textures/entity/zombie.png").size(), "only the near one in full");
        List<Vertex> quad = Lod.drawn("ixladex_lod:atlas/0");
        assertEquals(4, quad.size());
        for (Vertex v : quad) assertEquals(quad.get(0).z, v.z, 1e-3, "faces the camera");
        assertEquals(-60, quad.get(0).z, 0.1);
        // The quad's cell of the atlas page holds the baked side view: the body at its centre, clear at its corner.
        ByteBuffer page = BufferUtils.createByteBuffer(1024 * 1024 * 4);
        Minecraft.getInstance().getTextureManager().getTexture(ResourceLocation.parse("ixladex_lod:atlas/0")).bind();
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, page);
        // The cell centre is the mean of the v values of vertices 0 and 1 and the u values of
        // vertices 0 and 2, scaled to 1024 pixels, hence 512; row times 1024 plus column, times 4
        // RGBA bytes, gives the offset.
        int centre = ((int) ((quad.get(0).v + quad.get(1).v) * 512) * 1024 + (int) ((quad.get(0).u + quad.get(2).u) * 512)) * 4;
        near(0xFF00A8A8, (page.get(centre + 3) & 0xFF) << 24 | (page.get(centre) & 0xFF) << 16
                | (page.get(centre + 1) & 0xFF) << 8 | page.get(centre + 2) & 0xFF, "sprite centre");
        // The alpha byte at the corner given by vertex 0's v and vertex 2's u must be 0: the cell
        // is transparent around the body.
        assertEquals(0, page.get(((int) (quad.get(0).v * 1024) * 1024 + (int) (quad.get(2).u * 1024)) * 4 + 3));
        List<Vertex> figure = Lod.drawn("ixladex_lod:white");
        assertEquals(60, figure.size(), "legs, body and head boxes");
        // Each box takes 20 vertices, so offsets 0, 20 and 40 sample the legs, body and head; the
        // body matches the sprite centre's colour.
        near(0xFF3C3CA8, figure.get(0).color, "legs");
        near(0xFF00A8A8, figure.get(20).color, "body");
        near(0xFF5A9A4A, figure.get(40).color, "head");
    }

    @Test
    void hysteresisKeepsTiersAtTheirBoundaries() throws Exception {
        ClientHost host = Lod.start(dir);
        Lod.set(host, "hideDistance", "150.0");
        LivingEntity zombie = host.spawn(ClientHost.ZOMBIE, 42, 64, 0, 0);
        Lod.frames(host, 1);
        // A tier changes only a few blocks past its boundary: the zombie stays a sprite at 38 but
        // goes full at 35, turns figure at 97 yet stays one at 94, and is hidden at 151 and 148
        // until 145.
        double[] at = {42, 38, 35, 97, 94, 91, 151, 148, 145};
        String[] tier = {"0 1 0 0", "0 1 0 0", "1 0 0 0", "0 0 1 0", "0 0 1 0", "0 1 0 0", "0 0 0 1", "0 0 0 1", "0 0 1 0"};
        for (int i = 0; i < at.length; i++) {
            zombie.moveTo(at[i], 64, 0, 0, 0);
            assertEquals(tier[i], Lod.frames(host, 1), "at " + at[i]);
        }
    }

    @Test
    void screenSizeModeFollowsWindowHeightAndFov() throws Exception {
        ClientHost host = Lod.start(dir);
        Lod.set(host, "mode", "\"SCREEN_SIZE\"");
        host.spawn(ClientHost.ZOMBIE, 35, 64, 0, 0);
        assertEquals("0 1 0 0", Lod.frames(host, 2), "1.95 tall, 1080 px, fov 70: full detail to 31 blocks");
        // Doubling the window height doubles the zombie's on-screen size, which brings it into
        // full detail at 35 blocks.
        host.mc.getWindow().setSize(854, 2160);
        assertEquals("1 0 0 0", Lod.frames(host, 1));
        host.mc.getWindow().setSize(854, 1080);
        // At 1080 pixels, a fov of 110 shrinks the zombie back to a sprite and a fov of 30
        // enlarges it to full.
        host.mc.options.fov().set(110);
        assertEquals("0 1 0 0", Lod.frames(host, 1));
        host.mc.options.fov().set(30);
        assertEquals("1 0 0 0", Lod.frames(host, 1));
    }

    @Test
    void detachedCameraUsesRtsDistances() throws Exception {
        ClientHost host = Lod.start(dir);
        host.spawn(ClientHost.ZOMBIE, 45, 64, 0, 0);
        assertEquals("0 1 0 0", Lod.frames(host, 2));
        // The camera now sits 20 blocks above the player's eyes, far enough to count as an RTS
        // camera, so the RTS distances apply.
        host.detachCamera(host.player.getEyePosition().add(0, 20, 0), -90, 20);
        assertEquals("1 0 0 0", Lod.frames(host, 1), "49.5 blocks, within rtsFullDetailDistance 56");
        // A threshold of 32 puts the same 20-block offset below it, so the normal distances
        // return.
        Lod.set(host, "rtsCameraThreshold", "32.0");
        assertEquals("0 1 0 0", Lod.frames(host, 1), "20 blocks from the eyes is no RTS camera now");
    }

    @Test
    void filtersKeepMobsInFullDetail() throws Exception {
        ClientHost host = Lod.start(dir);
        // By default only the plain zombie, the skeleton and the named zombie become sprites; the
        // armor stand, the glowing zombie and the player stay full and are left out of the counts.
        host.spawn(ClientHost.ZOMBIE, 60, 64, 0, 0);
        host.spawn(ClientHost.SKELETON, 60, 64, 3, 0);
        host.spawn(ClientHost.ARMOR_STAND, 60, 64, 6, 0);
        host.spawn(ClientHost.ZOMBIE, 60, 64, 9, 0).setCustomName(Component.literal("Bob"));
        host.spawn(ClientHost.ZOMBIE, 60, 64, 12, 0).setGlowingTag(true);
        host.addPlayer("Alex", 60, 64, 15);
        assertEquals("0 3 0 0", Lod.frames(host, 2), "kept mobs are not counted");
        assertEquals(72, Lod.drawn("minecraft:textures/entity/armor_stand.png").size(), "excluded by default");
        assertEquals(72, Lod.drawn("minecraft:textures/entity/zombie.png").size(), "the glowing one");
        assertEquals(72, Lod.drawn("minecraft:textures/entity/player/wide/steve.png").size());
        // The include entry matches despite its spaces and capital M; now the named zombie is kept
        // full and the skeleton, no longer included, draws full too.
        Lod.set(host, "include", "\" Minecraft:Zombie ,othermod:*\"");
        Lod.set(host, "keepNamedFullDetail", "true");
        Lod.set(host, "includePlayers", "true");
        assertEquals("0 2 0 0", Lod.frames(host, 2), "the zombie and the player");
        // 216 is three full models of 72: the named and glowing zombies and the skeleton.
        assertEquals(216, Lod.drawn("minecraft:textures/entity/zombie.png").size() + Lod.drawn("minecraft:textures/entity/skeleton.png").size());
        Lod.set(host, "exclude", "\"minecraft\"");
        assertEquals("0 1 0 0", Lod.frames(host, 1), "a bare namespace excludes, over the include");
        Lod.set(host, "maxEntityHeight", "1.7");
        assertEquals("0 0 0 0", Lod.frames(host, 1));
        assertEquals(72, Lod.drawn("minecraft:textures/entity/player/wide/steve.png").size(), "1.8 blocks is too tall");
    }

    @Test
    void nameTagsAreOffWhileBaking() throws Exception {
        ClientHost host = Lod.start(dir);
        host.spawn(ClientHost.ZOMBIE, 60, 64, 0, 0).setCustomName(Component.literal("Bob"));
        List<String> seen = new ArrayList<>();
        // At LOWEST priority the spy sees the decision the other listeners left, along with
        // whether a bake was running.
        Consumer<RenderNameTagEvent> spy = e -> seen.add(ImpostorCache.baking + " " + e.getCanRender());
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RenderNameTagEvent.class, spy);
        try {
            Lod.frames(host, 2);
        } finally {
            NeoForge.EVENT_BUS.unregister(spy);
        }
        // The first name tag event comes before any bake with the default decision; every later
        // one comes during a bake with rendering forced off.
        assertEquals("false " + TriState.DEFAULT, seen.get(0));
        assertTrue(seen.size() > 1 && seen.subList(1, seen.size()).stream().allMatch(("true " + TriState.FALSE)::equals), seen.toString());
    }

    @Test
    void oneBakePerLoadoutAtMostBakesPerFrame() throws Exception {
        ClientHost host = Lod.start(dir);
        int baked = ImpostorCache.bakedTotal;
        LivingEntity plain = host.spawn(ClientHost.ZOMBIE, 60, 64, 0, 0);
        host.spawn(ClientHost.ZOMBIE, 60, 64, 3, 0);
        host.spawn(ClientHost.ZOMBIE, 60, 64, 6, 0);
        wearing(host, 61, Items.STICK);
        wearing(host, 62, Items.OAK_PLANKS);
        host.spawn(ClientHost.SKELETON, 60, 64, 9, 0);
        // Four loadouts: the bare zombie shared by three zombies, the stick and planks zombies,
        // and the skeleton; with two baked after two frames, four mobs are sprites and two still
        // draw full.
        assertEquals("2 4 0 0", Lod.frames(host, 2));
        assertEquals(2, ImpostorCache.bakedTotal - baked, "bakesPerFrame 2");
        assertEquals("0 6 0 0", Lod.frames(host, 1));
        assertEquals(4, ImpostorCache.size());
        // The boat gives this zombie a fifth loadout, while the bare one stays cached for the
        // other two zombies.
        plain.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.OAK_BOAT));
        host.tick(10);
        assertEquals("1 5 0 0", Lod.frames(host, 1), "a changed loadout needs its own bake");
        assertEquals(5, ImpostorCache.size());
    }

    @Test
    void fullPagesReuseTheLeastRecentlyDrawnSlot() throws Exception {
        ClientHost host = Lod.start(dir);
        Lod.set(host, "atlasPages", "1");
        Lod.set(host, "yawSteps", "4");
        Lod.set(host, "pitchAngles", "\"0\"");
        Lod.set(host, "spriteWidth", "256");
        Lod.set(host, "spriteHeight", "256"); // 16 cells of 4 per loadout: 4 slots
        LivingEntity first = host.spawn(ClientHost.ZOMBIE, 60, 64, 0, 0);
        host.spawn(ClientHost.SKELETON, 60, 64, 3, 0);
        wearing(host, 60, Items.STICK);
        wearing(host, 60, Items.OAK_PLANKS);
        assertEquals("0 4 0 0", Lod.frames(host, 3));
        float[] firstUv = {Lod.drawn("ixladex_lod:atlas/0").get(2).u, Lod.drawn("ixladex_lod:atlas/0").get(1).v};
        int evicted = ImpostorCache.evictedTotal;
        // Discarding the first zombie and adding a boat-headed one leaves a fifth loadout with no
        // free slot on the single page.
        first.discard();
        wearing(host, 60, Items.OAK_BOAT);
        assertEquals("1 3 0 0", Lod.frames(host, 2), "its slot was drawn too lately to be taken");
        assertEquals("0 4 0 0", Lod.frames(host, 1));
        assertEquals(1, ImpostorCache.evictedTotal - evicted);
        assertEquals(1, ImpostorCache.pages());
        // Vertices 12 to 15 form the fourth quad; its u and v match the recorded corners, so the
        // new loadout took the freed slot.
        List<Vertex> quads = Lod.drawn("ixladex_lod:atlas/0");
        assertEquals(firstUv[0], quads.get(14).u);
        assertEquals(firstUv[1], quads.get(13).v);
    }

    @Test
    void spriteCellFollowsViewPitchAndYaw() throws Exception {
        ClientHost host = Lod.start(dir);
        Lod.set(host, "yawSteps", "4");
        Lod.set(host, "pitchAngles", "\"60, 0\"");
        LivingEntity zombie = host.spawn(ClientHost.ZOMBIE, 60, 64, 0, 0); // faces +Z, seen from its left (-X)
        Lod.frames(host, 2);
        // 1024 / 64 = 16 cells a row, 96 pixels high; pitch-major: cell = pitch * 4 + yaw step.
        List<Vertex> q = Lod.drawn("ixladex_lod:atlas/0");
        // Vertex 2's u is the cell's left edge, so u times 16 gives the cell: 1 for the level
        // view, in the row starting at v 0.
        assertEquals(1 / 16f, q.get(2).u, 1e-6);
        assertEquals(96 / 1024f, q.get(1).v, 1e-6);
        assertEquals(0, q.get(0).v, 1e-6);
        assertEquals(2 / 16f, q.get(0).u, 1e-6);
        // Looking down at 45 degrees selects cell 5, that is 1 times 4 plus the same yaw step 1.
        host.detachCamera(host.player.getEyePosition().add(0, 60, 0), -90, 45);
        Lod.frames(host, 1);
        assertEquals(5 / 16f, Lod.drawn("ixladex_lod:atlas/0").get(2).u, 1e-6, "seen from 45 degrees up: the 60 degree row");
        zombie.yBodyRot = zombie.yBodyRotO = 90; // facing the viewer
        Lod.frames(host, 1);
        assertEquals(4 / 16f, Lod.drawn("ixladex_lod:atlas/0").get(2).u, 1e-6);
        zombie.yBodyRot = zombie.yBodyRotO = 140; // turned 50 degrees on: step -0.56 rounds to -1, wrapping to 3
        Lod.frames(host, 1);
        assertEquals(7 / 16f, Lod.drawn("ixladex_lod:atlas/0").get(2).u, 1e-6);
    }

    @Test
    void farMobsPassTheRenderDistanceCheck() throws Exception {
        ClientHost host = Lod.start(dir);
        LivingEntity zombie = host.spawn(ClientHost.ZOMBIE, 0, 64, 0, 0);
        // shouldRenderAtSqrDistance takes squared distances, so each argument is a block distance
        // times itself.
        assertTrue(zombie.shouldRenderAtSqrDistance(60 * 60), "vanilla: 67 blocks");
        assertTrue(zombie.shouldRenderAtSqrDistance(250 * 250));
        assertFalse(zombie.shouldRenderAtSqrDistance(260 * 260), "past farRenderDistance 256");
        assertFalse(host.addPlayer("Alex", 0, 64, 0).shouldRenderAtSqrDistance(100 * 100));
        assertFalse(host.spawn(ClientHost.ARMOR_STAND, 0, 64, 0, 0).shouldRenderAtSqrDistance(100 * 100));
        Lod.set(host, "enabled", "false");
        assertFalse(zombie.shouldRenderAtSqrDistance(100 * 100));
        assertTrue(zombie.shouldRenderAtSqrDistance(60 * 60));
    }

    @Test
    void statsClearAndLogout() throws Exception {
        ClientHost host = Lod.start(dir);
        host.spawn(ClientHost.ZOMBIE, 10, 64, 0, 0);
        host.spawn(ClientHost.ZOMBIE, 60, 64, 0, 0);
        host.spawn(ClientHost.ZOMBIE, 120, 64, 0, 0);
        Lod.frames(host, 2);
        int baked = ImpostorCache.bakedTotal;
        assertEquals(List.of("Ixladex LOD on | last frame: 1 sprites, 1 figures, 1 full, 0 hidden | loadouts: 1 (0 waiting)"
                + " | pages: 1/3 | baked " + baked + ", reused slots " + ImpostorCache.evictedTotal), host.command("ixladex_lod stats"));
        assertEquals(List.of("Ixladex LOD sprites cleared; they rebake as mobs come into view."), host.command("ixladex_lod clear"));
        assertEquals(0, ImpostorCache.pages());
        // Clearing empties the atlas, so the next frame draws all three zombies in full; one
        // rebake of their shared loadout restores the sprite and figure tiers.
        assertEquals("3 0 0 0", Lod.frames(host, 1));
        assertEquals("1 1 1 0", Lod.frames(host, 1));
        assertEquals(baked + 1, ImpostorCache.bakedTotal);
        host.logout();
        assertEquals(0, ImpostorCache.pages());
        assertEquals(0, ImpostorCache.size());
    }
}
