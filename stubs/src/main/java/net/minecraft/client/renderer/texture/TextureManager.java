package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's TextureManager: textures registered by location. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.releaseId();
    }

    /** The registered texture, or null when none is registered under that location. */
    public AbstractTexture getTexture(ResourceLocation path) {
        return byPath.get(path);
    }

    /** Forgets the texture and frees its GL name. */
    public void release(ResourceLocation path) {
        AbstractTexture t = byPath.remove(path);
        if (t != null) t.releaseId();
    }

    public int size() { return byPath.size(); }
}
