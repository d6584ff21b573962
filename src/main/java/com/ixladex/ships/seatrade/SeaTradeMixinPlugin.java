/*
 * Decides once, when the mixin config loads, whether any sea-trade mixin is applied. onLoad asks
 * SeaTradeVersion for the installed Caravans & Convoys version, sets active only on an exact match
 * in SUPPORTED, and logs which of the three cases held. shouldApplyMixin returns that one flag for
 * every mixin, so the choice is all or nothing. The remaining hooks are empty.
 */
package com.ixladex.ships.seatrade;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Gates every sea-trade mixin behind an exact Caravans & Convoys version match.
 */
public final class SeaTradeMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger("ixladex_ships");

    private boolean active;

    @Override
    public void onLoad(String mixinPackage) {
        String version = SeaTradeVersion.installed();
        // A null version, from an absent mod or failed detection, leaves active false. Any other
        // string, even one differing only in its patch number, fails the exact set lookup.
        active = version != null && SeaTradeVersion.SUPPORTED.contains(version);
        if (version == null) LOGGER.info("Caravans & Convoys not installed: sea trade off");
        else if (active) LOGGER.info("Caravans & Convoys {}: sea trade on", version);
        else LOGGER.warn("Caravans & Convoys {} has not been checked against ixladex_ships sea trade (checked: {}). Sea trade is OFF; land caravans are unaffected. Hold the C&C update or update ixladex_ships.", version, SeaTradeVersion.SUPPORTED);
    }

    @Override public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) { return active; }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) { }
    /**
     * Returning null adds no mixins beyond those the config lists itself.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) { }
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) { }
}
