/*
 * Registers the client config and its in-game editing screen, then wires config loads and reloads,
 * living-entity rendering, render stages, frame starts, name tags, logout and client commands to
 * the renderer and the sprite cache. A config event reloads the settings and, on the client
 * thread, either drops the whole atlas when the layout changed or only the renderer's state. The
 * stats and clear commands report on or reset that same shared state.
 */
package com.ixladex.lod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Client-side entry point for Ixladex LOD.
 *
 * <p>Runs only on the client.
 */
@Mod(value = IxladexLod.MOD_ID, dist = Dist.CLIENT)
public final class IxladexLod {
    public static final String MOD_ID = "ixladex_lod";
    public static final Logger LOGGER = LogUtils.getLogger();

    public IxladexLod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, LodConfig.SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) ConfigurationScreen::new);

        // First load and every later reload take the same path, so settings are read once at
        // startup and again on each edit.
        modBus.addListener(ModConfigEvent.Loading.class, e -> onConfig(e.getConfig()));
        modBus.addListener(ModConfigEvent.Reloading.class, e -> onConfig(e.getConfig()));

        IEventBus bus = NeoForge.EVENT_BUS;
        // LOW priority with receiveCanceled false means that if a higher-priority listener cancels
        // the living render, the LOD renderer never sees that entity.
        bus.addListener(EventPriority.LOW, /* receiveCanceled */ false,
                RenderLivingEvent.Pre.class, LodRenderer::onRenderLiving);
        bus.addListener(RenderLevelStageEvent.class, LodRenderer::onRenderStage);
        bus.addListener(RenderFrameEvent.Pre.class, LodRenderer::onFrameStart);
        bus.addListener(RenderNameTagEvent.class, LodRenderer::onNameTag);
        // Leaving a server drops every page and loadout, so no baked sprite or cached entity
        // outlives the session.
        bus.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
                e -> resetAll());
        bus.addListener(RegisterClientCommandsEvent.class,
                e -> registerCommands(e.getDispatcher()));
    }

    /** Re-read settings and drop the atlas when the layout changed. */
    private static void onConfig(ModConfig config) {
        // Config events can also arrive for other specs, so only the LOD spec triggers a reload.
        if (config.getSpec() != LodConfig.SPEC)
            return; // only the LOD spec
        boolean layoutChanged = LodSettings.reload();
        Minecraft mc = Minecraft.getInstance();
        if (mc == null)
            return;
        // ImpostorCache.clear asserts it runs on the render thread, so the reset is queued onto
        // the client thread instead of running inside the config event.
        mc.execute(layoutChanged ? IxladexLod::resetAll : LodRenderer::clear);
    }

    /**
     * Drops the atlas pages, the baked loadouts and the renderer's state.
     */
    private static void resetAll() {
        // Nothing was ever baked if the texture manager is not up yet.
        if (Minecraft.getInstance().getTextureManager() == null)
            return;
        // Releases every atlas texture and forgets all loadouts; each mob in view is queued again
        // the next time the cache is asked for it.
        ImpostorCache.clear();
        LodRenderer.clear();
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("ixladex_lod")
                .then(Commands.literal("stats").executes(ctx -> {
                    LodSettings s = LodSettings.current;
                    // The per-frame counts come from the previous frame, and evictedTotal counts
                    // slots taken from least recently drawn loadouts.
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "Ixladex LOD " + (s.enabled ? "on" : "off")
                                    + " | last frame: " + LodRenderer.spritesLastFrame
                                    + " sprites, " + LodRenderer.figuresLastFrame + " figures, "
                                    + LodRenderer.fullLastFrame + " full, "
                                    + LodRenderer.hiddenLastFrame + " hidden"
                                    + " | loadouts: " + ImpostorCache.size()
                                    + " (" + ImpostorCache.pending() + " waiting)"
                                    + " | pages: " + ImpostorCache.pages() + "/" + s.atlasPages
                                    + " | baked " + ImpostorCache.bakedTotal
                                    + ", reused slots " + ImpostorCache.evictedTotal), false);
                    return 1;
                }))
                .then(Commands.literal("clear").executes(ctx -> {
                    // Deferred for the same render-thread reason, so the reply below is sent
                    // before the reset has actually run.
                    Minecraft.getInstance().execute(IxladexLod::resetAll);
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "Ixladex LOD sprites cleared; they rebake as mobs come into view."), false);
                    return 1;
                })));
    }
}
