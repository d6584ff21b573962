package com.ixladex.ships.battle;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the battle performance mixins only when the Hundred Years War version matches the one
 * they were verified against. A different version leaves all of them off, so HYW keeps running
 * as vanilla rather than receiving a hook that has not been tested against its code. An operator
 * can also switch them off at once with the kill file `config/ixladex_battle.off`.
 */
public final class BattleMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("ixladex_ships/battle");

    /** The battle hook mixins that were actually woven into HYW this session, by short name. */
    public static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();

    /**
     * Decided once in onLoad and returned for every mixin by shouldApplyMixin, so the hooks are
     * woven all together or not at all. Creating the kill file later does not unweave them.
     */
    private boolean active;

    @Override
    public void onLoad(String mixinPackage) {
        String hyw = BattleVersion.installed();
        // The kill file wins over every other check, even on a supported version.
        if (BattleVersion.killSwitch()) {
            this.active = false;
            LOGGER.warn("config/{} found: battle performance hooks are not applied",
                    BattleVersion.KILL_SWITCH);
        } else if (hyw == null) {
            this.active = false;
            LOGGER.info("Hundred Years War not installed: battle performance hooks off");
        } else if (BattleVersion.supported(hyw)) {
            this.active = true;
            LOGGER.info("Hundred Years War {}: battle performance hooks available (each one is switched in the config)", hyw);
        } else {
            // The common case for an untested build: be explicit that HYW is NOT being patched.
            this.active = false;
            LOGGER.warn("Hundred Years War {} has not been checked against the ixladex_ships battle hooks"
                    + " (checked: {}). They are OFF; HYW runs as normal.", hyw, BattleVersion.SUPPORTED);
        }
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return this.active;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // null: no mixins are added beyond those the mixin config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // postApply runs only for an applied mixin, so a hook recorded here was woven into its
        // target class. A mixin that the version gate removed is never recorded. Being woven at
        // class loading is not quite the same thing as having executed in battle yet.
        APPLIED.add(mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1));
    }
}
