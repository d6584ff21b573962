/*
 * Holds one immutable-by-convention snapshot of the LOD config: reload() builds a fresh instance
 * from LodConfig, normalizes yaw steps and pitch angles, splits include/exclude lists into full-id
 * and namespace sets, then publishes it through the volatile current field. It also reports
 * whether any atlas-layout field differs from the previous snapshot. Because each snapshot owns
 * its typeAllowed cache, a reload starts with empty cached decisions.
 */
package com.ixladex.lod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Snapshot of the live config, rebuilt by {@link #reload()} and swapped in as a whole. */
public final class LodSettings {

    /**
     * Volatile so other threads see a whole new instance after a reload; read it once into a local
     * so every field used comes from the same snapshot.
     */
    public static volatile LodSettings current = new LodSettings();

    // camera triggers
    public boolean enabled = true;
    public LodConfig.Mode mode = LodConfig.Mode.DISTANCE;
    public double fullDetail = 40.0, hide = 0.0;
    public double rtsFullDetail = 56.0, rtsHide = 0.0, rtsThreshold = 8.0, hysteresis = 4.0;

    // off-distance rendering
    public double figure = 96.0, rtsFigure = 128.0, farRenderSqr = 65536.0;
    public int screenPixels = 48;

    // what to imposter
    public boolean includePlayers = false, keepGlowing = true, keepNamed = false;
    public double maxHeight = 4.0;

    private final Set<String> includeIds = new HashSet<>();
    private final Set<String> includeMods = new HashSet<>();
    private final Set<String> excludeIds = new HashSet<>();
    private final Set<String> excludeMods = new HashSet<>();
    private final Map<EntityType<?>, Boolean> typeCache = new IdentityHashMap<>();

    // dome + atlas
    public int yawSteps = 16;
    public float[] pitches = {0.0F, 35.0F, 65.0F};
    public int spriteW = 64, spriteH = 96, atlasSize = 4096, atlasPages = 3, bakesPerFrame = 2;
    public double frameMargin = 0.9;
    public boolean smooth = false;

    /** Rebuilds from the current config; returns true if the atlas layout changed. */
    public static boolean reload() {
        LodSettings s = new LodSettings();
        s.enabled = LodConfig.ENABLED.get();
        s.mode = LodConfig.MODE.get();
        s.fullDetail = LodConfig.FULL_DETAIL_DISTANCE.get();
        s.hide = LodConfig.HIDE_DISTANCE.get();
        s.figure = LodConfig.FIGURE_DISTANCE.get();
        double far = LodConfig.FAR_RENDER_DISTANCE.get();
        // Stored squared so it can be compared directly against squared distances without a square
        // root, e.g. 256 gives 65536.
        s.farRenderSqr = far * far;
        s.rtsFigure = LodConfig.RTS_FIGURE_DISTANCE.get();
        s.rtsFullDetail = LodConfig.RTS_FULL_DETAIL_DISTANCE.get();
        s.rtsHide = LodConfig.RTS_HIDE_DISTANCE.get();

        s.rtsThreshold = LodConfig.RTS_CAMERA_THRESHOLD.get();
        s.hysteresis = LodConfig.HYSTERESIS.get();

        s.screenPixels = LodConfig.SCREEN_SIZE_PIXELS.get();

        s.includePlayers = LodConfig.INCLUDE_PLAYERS.get();
        s.keepGlowing = LodConfig.KEEP_GLOWING.get();
        s.keepNamed = LodConfig.KEEP_NAMED.get();
        s.maxHeight = LodConfig.MAX_ENTITY_HEIGHT.get();
        parseIds(LodConfig.INCLUDE.get(), s.includeIds, s.includeMods);
        parseIds(LodConfig.EXCLUDE.get(), s.excludeIds, s.excludeMods);

        // yaw steps are snapped up to 4, 8 or 16
        int yaw = LodConfig.YAW_STEPS.get();
        // Values up to 4 (including zero or negatives) become 4, 5 to 8 become 8, and anything
        // larger becomes 16, e.g. 12 becomes 16.
        s.yawSteps = yaw <= 4 ? 4 : yaw <= 8 ? 8 : 16;
        s.pitches = parsePitches(LodConfig.PITCH_ANGLES.get());
        s.spriteW = LodConfig.SPRITE_WIDTH.get();
        s.spriteH = LodConfig.SPRITE_HEIGHT.get();
        s.frameMargin = LodConfig.FRAME_MARGIN.get();
        s.atlasSize = LodConfig.ATLAS_SIZE.get();
        s.atlasPages = LodConfig.ATLAS_PAGES.get();
        s.bakesPerFrame = LodConfig.BAKES_PER_FRAME.get();
        s.smooth = LodConfig.SMOOTH_SPRITES.get();

        // Captured before the swap so the comparison runs against the previous snapshot; only dome
        // and atlas fields count, so camera or filter edits never report a layout change.
        LodSettings old = current;
        // Pitches are already sorted and deduplicated, so "65,0,35" and "0,35,65" compare equal
        // here.
        boolean layoutChanged = old.yawSteps != s.yawSteps
                || !Arrays.equals(old.pitches, s.pitches)
                || old.spriteW != s.spriteW
                || old.spriteH != s.spriteH
                || old.atlasSize != s.atlasSize
                || old.atlasPages != s.atlasPages
                || old.frameMargin != s.frameMargin
                || old.smooth != s.smooth;
        current = s;
        return layoutChanged;
    }

    /** Whether this entity type is eligible to be an imposter. Cached per type. */
    public boolean typeAllowed(EntityType<?> type) {
        Boolean cached = typeCache.get(type);
        if (cached != null) {
            return cached;
        }
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        String full = id.toString();
        String ns = id.getNamespace();
        boolean allowed;
        // Exclusion wins over inclusion, matching either the full id like "minecraft:zombie" or
        // its namespace.
        if (excludeIds.contains(full) || excludeMods.contains(ns)) {
            allowed = false;
        } else if (includeIds.isEmpty() && includeMods.isEmpty()) {
            allowed = true;
        } else {
            allowed = includeIds.contains(full) || includeMods.contains(ns);
        }
        typeCache.put(type, allowed);
        return allowed;
    }

    public int cellsPerLoadout() {
        // One cell per yaw and pitch pair, e.g. 16 yaw steps times 3 pitches gives 48.
        return yawSteps * pitches.length;
    }

    private static void parseIds(String raw, Set<String> ids, Set<String> mods) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(",")) {
            // Lowercased with Locale.ROOT so matching ignores case regardless of the system
            // locale.
            String p = part.trim().toLowerCase(Locale.ROOT);
            if (p.isEmpty()) {
                continue;
            }
            // "minecraft:*" and a bare "minecraft" both become the namespace "minecraft"; anything
            // else with a colon is a full id.
            if (p.endsWith(":*")) {
                mods.add(p.substring(0, p.length() - 2));
            } else if (!p.contains(":")) {
                mods.add(p);
            } else {
                ids.add(p);
            }
        }
    }

    private static float[] parsePitches(String raw) {
        List<Float> out = new ArrayList<>();
        if (raw != null) {
            for (String part : raw.split(",")) {
                try {
                    float f = Float.parseFloat(part.trim());
                    // Keeps angles from 0 to 89 inclusive, drops repeats by boxed Float equality,
                    // and skips unparsable entries via the catch below.
                    if (f >= 0 && f <= 89 && !out.contains(f)) {
                        out.add(f);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        // Falls back to a single level view at pitch 0 so the array is never empty and
        // cellsPerLoadout stays above zero for pitches.
        if (out.isEmpty()) {
            out.add(0F);
        }
        // Sorted ascending, e.g. "65, 0, 35, 35" becomes [0, 35, 65].
        out.sort(Float::compare);
        float[] arr = new float[out.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = out.get(i);
        }
        return arr;
    }
}
