package com.ixladex.lod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import standin.ClientHost;

/** Test helper: the client host on a fresh folder with 1024-pixel atlas pages, config edits, what a frame drew. */
final class Lod {
    private Lod() {}

    static ClientHost start(Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ixladex_lod-client.toml"), "[sprites]\natlasSize = 1024\n");
        return ClientHost.start(dir);
    }

    /** Edits one key of the config file (TOML value as written) and reloads it as the file watcher does. */
    static void set(ClientHost host, String key, String value) throws IOException {
        Path file = host.gameDir.resolve("config/ixladex_lod-client.toml");
        Files.writeString(file, Files.readString(file).replaceAll("(?m)^(\\s*" + key + " = ).*$",
                "$1" + Matcher.quoteReplacement(value)));
        host.reloadConfig(IxladexLod.MOD_ID);
    }

    /** Renders n frames and gives the last one's tier counts as "full sprite figure hidden". */
    static String frames(ClientHost host, int n) {
        for (int i = 0; i < n; i++) host.frame();
        return LodRenderer.fullLastFrame + " " + LodRenderer.spritesLastFrame + " " + LodRenderer.figuresLastFrame
                + " " + LodRenderer.hiddenLastFrame;
    }

    /** Vertices the last frame drew with the texture at id. */
    static List<MultiBufferSource.Vertex> drawn(String id) {
        return Minecraft.getInstance().renderBuffers().bufferSource().drawn()
                .getOrDefault(RenderType.entityCutoutNoCull(ResourceLocation.parse(id)), List.of());
    }
}
