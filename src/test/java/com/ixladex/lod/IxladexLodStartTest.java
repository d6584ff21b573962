/*
 * Starts the client host on a config file holding only two keys, then checks that the written file
 * carries every section, that values are read on load, and that edits reloaded through Lod.set act
 * on the next frame. A distance edit keeps the baked atlas pages, while a yawSteps edit, which
 * changes the sprite layout, drops them. The test ends by checking that the mod supplies a
 * configuration screen for itself.
 */
package com.ixladex.lod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientHost;

class IxladexLodStartTest {
    @Test
    void configIsWrittenReadOnLoadAndReloadDropsAtlasOnLayoutChange(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ixladex_lod-client.toml"), "[normal]\nfullDetailDistance = 30.0\n[sprites]\natlasSize = 1024\n");
        ClientHost host = ClientHost.start(dir);
        String toml = Files.readString(dir.resolve("config/ixladex_lod-client.toml"));
        for (String s : new String[] {"[general]", "[normal]", "[rts]", "[screen_size]", "[entities]", "[sprites]", "yawSteps = 16"})
            assertTrue(toml.contains(s), s);
        assertEquals(30.0, LodSettings.current.fullDetail);

        // A zombie 35 blocks out is past the 30-block full-detail distance, so after two frames it
        // draws as a sprite.
        host.spawn(ClientHost.ZOMBIE, 35, 64, 0, 0);
        assertEquals("0 1 0 0", Lod.frames(host, 2));
        Lod.set(host, "fullDetailDistance", "36.0");
        assertEquals(36.0, LodSettings.current.fullDetail);
        assertEquals("1 0 0 0", Lod.frames(host, 1), "a distance edit changes the tier at once");
        Lod.set(host, "fullDetailDistance", "20.0");
        assertEquals("0 1 0 0", Lod.frames(host, 1));
        assertEquals(1, ImpostorCache.pages(), "a distance edit keeps the atlas");
        Lod.set(host, "yawSteps", "8");
        Lod.frames(host, 1);
        assertEquals(0, ImpostorCache.pages(), "a layout edit drops the atlas");
        assertEquals(8, LodSettings.current.yawSteps);

        // The mod registers an IConfigScreenFactory extension, and the screen it builds must be a
        // ConfigurationScreen bound to this same mod.
        ModContainer mod = ModList.get().getModContainerById(IxladexLod.MOD_ID).orElseThrow();
        var screen = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null);
        assertEquals(mod, assertInstanceOf(ConfigurationScreen.class, screen).getMod());
    }
}
