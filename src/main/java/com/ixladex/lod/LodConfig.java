/*
 * Declares the mod's client settings as a NeoForge config spec, grouped into the sections general,
 * normal, rts, screen_size, entities and sprites. The static block runs once when the class loads:
 * it fills every public value handle and then builds SPEC from the same builder, so each handle
 * belongs to that one spec. Other code reads a setting through its handle, and the spec checks
 * each value against the default type or range given here.
 */
package com.ixladex.lod;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class LodConfig {

    /**
     * The mode is stored in the config file by constant name, so renaming a constant makes
     * existing files fall back to the default, DISTANCE.
     */
    public enum Mode { DISTANCE, SCREEN_SIZE }

    /**
     * Assigned last in the static block, after every define call, because the builder only
     * includes the entries defined before build() is called.
     */
    public static final ModConfigSpec SPEC;

    // General
    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * Selects which threshold applies: the DISTANCE mode settings in the normal and rts sections,
     * or the single pixel height in screen_size.
     */
    public static final ModConfigSpec.EnumValue<Mode> MODE;

    // Normal camera (distances are from the camera, measured in blocks)
    public static final ModConfigSpec.DoubleValue FULL_DETAIL_DISTANCE;
    public static final ModConfigSpec.DoubleValue FIGURE_DISTANCE;
    public static final ModConfigSpec.DoubleValue FAR_RENDER_DISTANCE;
    public static final ModConfigSpec.DoubleValue HIDE_DISTANCE;

    // RTS camera
    public static final ModConfigSpec.DoubleValue RTS_FULL_DETAIL_DISTANCE;
    public static final ModConfigSpec.DoubleValue RTS_HIDE_DISTANCE;
    public static final ModConfigSpec.DoubleValue RTS_FIGURE_DISTANCE;
    /**
     * Declared after the RTS distances, but defined first in its section, so the config file lists
     * the threshold above them.
     */
    public static final ModConfigSpec.DoubleValue RTS_CAMERA_THRESHOLD;

    // Screen size mode
    public static final ModConfigSpec.IntValue SCREEN_SIZE_PIXELS;

    // Selection
    public static final ModConfigSpec.DoubleValue HYSTERESIS;
    /**
     * Both lists are kept as raw strings, and the spec checks only that the value is a string.
     * Ids, commas and the 'modid:*' form are left as typed and are not validated here.
     */
    public static final ModConfigSpec.ConfigValue<String> INCLUDE;
    public static final ModConfigSpec.ConfigValue<String> EXCLUDE;
    public static final ModConfigSpec.BooleanValue INCLUDE_PLAYERS;
    public static final ModConfigSpec.BooleanValue KEEP_GLOWING;
    public static final ModConfigSpec.BooleanValue KEEP_NAMED;
    public static final ModConfigSpec.DoubleValue MAX_ENTITY_HEIGHT;

    // Sprites
    public static final ModConfigSpec.IntValue YAW_STEPS;
    public static final ModConfigSpec.ConfigValue<String> PITCH_ANGLES;
    public static final ModConfigSpec.IntValue SPRITE_WIDTH;
    public static final ModConfigSpec.IntValue SPRITE_HEIGHT;
    public static final ModConfigSpec.DoubleValue FRAME_MARGIN;
    /**
     * Worked cost at the default size: 4096 × 4096 × 4 = 67,108,864 bytes, or 64 MiB per page. The
     * default 3 pages use 192 MiB, and the maximum of 16 pages uses 1 GiB.
     */
    public static final ModConfigSpec.IntValue ATLAS_SIZE;
    public static final ModConfigSpec.IntValue ATLAS_PAGES;
    public static final ModConfigSpec.IntValue BAKES_PER_FRAME;
    public static final ModConfigSpec.BooleanValue SMOOTH_SPRITES;

    static {
        // Each push opens a named section and the next pop closes it, so a handle's key path is
        // the section name plus its own key, for example general.enabled.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("General").push("general");
        ENABLED = b.comment("Turn the LOD system on or off.").define("enabled", true);
        MODE = b.comment("DISTANCE: switch by blocks from the camera.",
                        "SCREEN_SIZE: switch when a mob is shorter than screenSizePixels on screen (follows zoom and window size).")
                .defineEnum("mode", Mode.DISTANCE);
        // Although it is grouped with the selection fields above, hysteresis is defined inside the
        // general push, so its file key is general.hysteresis. Moving this line into another
        // push/pop pair would change the key and reset saved values.
        HYSTERESIS = b.comment("Blocks of overlap before switching back to full detail, so units on the edge don't flicker.")
                .defineInRange("hysteresis", 4.0, 0.0, 32.0);
        b.pop();

        b.comment("Normal (first/third person) camera").push("normal");
        FULL_DETAIL_DISTANCE = b.comment("Mobs closer than this (blocks from the camera) render normally. Further away they become sprites.")
                .defineInRange("fullDetailDistance", 40.0, 4.0, 512.0);
        FIGURE_DISTANCE = b.comment("Past this distance mobs are drawn as simple solid-colour figures (head, body, legs in the mob's own",
                        "colours) instead of sprites. They are real 3D shapes, so they look right from every side and from above.",
                        "0 = never, sprites all the way out.")
                .defineInRange("figureDistance", 96.0, 0.0, 1024.0);
        FAR_RENDER_DISTANCE = b.comment("Minecraft stops drawing a soldier-sized mob about 64 blocks out (times the Entity Distance video",
                        "setting). With this, mobs handled by Ixladex LOD keep being drawn out to this many blocks, as sprites",
                        "or figures. The server still has to send them: see unitTrackingRange in ixladex_ships. 0 = vanilla.")
                .defineInRange("farRenderDistance", 256.0, 0.0, 1024.0);
        HIDE_DISTANCE = b.comment("Beyond this distance mobs are not drawn at all. 0 = never hide.")
                .defineInRange("hideDistance", 0.0, 0.0, 1024.0);
        b.pop();

        b.comment("RTS camera (camera detached from the player, e.g. Hundred Years War RTS mode)").push("rts");
        // The allowed minimum of 2 is below the 6 blocks the comment asks for, so the range check
        // alone does not enforce that advice.
        RTS_CAMERA_THRESHOLD = b.comment("If the camera is more than this many blocks from your eyes, the RTS distances below are used.",
                        "Keep it above 6 so third person view doesn't count.")
                .defineInRange("rtsCameraThreshold", 8.0, 2.0, 64.0);
        RTS_FULL_DETAIL_DISTANCE = b.comment("Full-detail distance while in RTS mode (blocks from the RTS camera).")
                .defineInRange("rtsFullDetailDistance", 56.0, 4.0, 512.0);
        RTS_FIGURE_DISTANCE = b.comment("Figure distance while in RTS mode. 0 = never.")
                .defineInRange("rtsFigureDistance", 128.0, 0.0, 1024.0);
        RTS_HIDE_DISTANCE = b.comment("Hide distance while in RTS mode. 0 = never hide.")
                .defineInRange("rtsHideDistance", 0.0, 0.0, 1024.0);
        b.pop();

        b.comment("SCREEN_SIZE mode").push("screen_size");
        SCREEN_SIZE_PIXELS = b.comment("A mob shorter than this many pixels on screen becomes a sprite.")
                .defineInRange("screenSizePixels", 48, 8, 512);
        b.pop();

        b.comment("Which mobs get sprites").push("entities");
        INCLUDE = b.comment("Comma separated entity ids or 'modid:*'. Empty = every living mob (players only if includePlayers).",
                        "Example: hundred_years_war:*, minecraft:horse")
                .define("include", "");
        EXCLUDE = b.comment("Comma separated entity ids or 'modid:*' that always render normally.")
                .define("exclude", "minecraft:ender_dragon, minecraft:wither, minecraft:armor_stand");
        INCLUDE_PLAYERS = b.comment("Also draw distant players as sprites.").define("includePlayers", false);
        KEEP_GLOWING = b.comment("Glowing mobs (outlines, e.g. selected units) always render normally.").define("keepGlowingFullDetail", true);
        KEEP_NAMED = b.comment("Mobs with a custom name always render normally.").define("keepNamedFullDetail", false);
        MAX_ENTITY_HEIGHT = b.comment("Mobs taller than this (blocks) always render normally.")
                .defineInRange("maxEntityHeight", 4.0, 0.5, 32.0);
        b.pop();

        b.comment("Sprite quality and memory. Changing these clears and rebuilds all sprites.").push("sprites");
        // The range check accepts any whole number from 4 to 16, not only 4, 8 or 16.
        YAW_STEPS = b.comment("How many directions each loadout is baked from (4, 8 or 16). More = smoother turning, more memory.")
                .defineInRange("yawSteps", 16, 4, 16);
        PITCH_ANGLES = b.comment("Camera heights baked, in degrees above the horizon, comma separated. Steep angles matter for RTS.")
                .define("pitchAngles", "0, 35, 65");
        // The defaults give a 64 by 96 pixel frame, a 2:3 width to height ratio. Each axis is
        // range-checked independently, so the ratio is not enforced.
        SPRITE_WIDTH = b.comment("Sprite width in pixels.").defineInRange("spriteWidth", 64, 16, 256);
        SPRITE_HEIGHT = b.comment("Sprite height in pixels.").defineInRange("spriteHeight", 96, 16, 256);
        FRAME_MARGIN = b.comment("Extra room (blocks) around the mob so spears, banners and plumes fit in the sprite.")
                .defineInRange("frameMargin", 0.9, 0.0, 4.0);
        // The range allows any integer between 512 and 4096, not only powers of two.
        ATLAS_SIZE = b.comment("Atlas page size in pixels (each page uses size*size*4 bytes of video memory).")
                .defineInRange("atlasSize", 4096, 512, 4096);
        ATLAS_PAGES = b.comment("Maximum atlas pages. Each loadout (unit type + gear) uses one slot; old ones are reused when full.")
                .defineInRange("atlasPages", 3, 1, 16);
        BAKES_PER_FRAME = b.comment("New loadouts baked per frame. Higher fills in faster, lower avoids stutter.")
                .defineInRange("bakesPerFrame", 2, 1, 16);
        SMOOTH_SPRITES = b.comment("Linear filtering on sprites (softer, less shimmer). Off = crisp pixels.")
                .define("smoothSprites", false);
        b.pop();

        SPEC = b.build();
    }

    /**
     * The class only holds static handles, and this private constructor keeps it from being
     * instantiated.
     */
    private LodConfig() {}
}
