/*
 * Decides once, in onLoad, whether MineColonies is present, and shouldApplyMixin gives that same
 * answer for every mixin in this config. After each mixin is applied, its short class name is
 * added to the public APPLIED set and logged, so the set of hooks that took effect can be read
 * later.
 */
package com.ixladex.ships.colonies;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the MineColonies mixins only when MineColonies is installed. The check uses the
 * loading mod list, looked up by mod ID.
 */
public final class ColoniesMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("ixladex_ships/colonies");

    /** Short class names of the mixins that were applied. */
    public static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();

    /**
     * Set only in onLoad and false until then, so every mixin is refused if shouldApplyMixin is
     * asked before onLoad runs.
     */
    private boolean active;

    @Override
    public void onLoad(String mixinPackage) {
        // Any failure, including the mod list not being available yet, turns the hooks off instead
        // of stopping mixin loading.
        try {
            LoadingModList mods = LoadingModList.get();
            // Both a null mod list and no mod file with the ID minecolonies count as not
            // installed.
            active = mods != null && mods.getModFileById("minecolonies") != null;
        } catch (Throwable t) {
            active = false;
        }
        LOGGER.info(active
                ? "MineColonies found: multiple colonies per player available (config: colonies.multipleColonies)"
                : "MineColonies not installed: multiple-colony hooks off");
    }

    @Override
    public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return active;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Keeps only the text after the last dot, so a.b.FooMixin gives FooMixin; a name with no
        // dot gives index -1 + 1 = 0 and is kept whole.
        APPLIED.add(mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1));
        LOGGER.info("Applied {}", mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1));
    }
}
