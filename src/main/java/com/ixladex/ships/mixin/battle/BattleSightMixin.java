package com.ixladex.ships.mixin.battle;

import com.ixladex.ships.battle.BattleSettings;
import com.ixladex.ships.battle.BattleStats;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.sensing.Sensing;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

@Mixin(Sensing.class)
public abstract class BattleSightMixin {

    @Shadow
    @Final
    private Mob mob;

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void ixladex$keepSight(CallbackInfo ci) {
        int cacheTicks = BattleSettings.sightCacheTicks;
        // Only our combat units, only when the knob is on, and only off-beat. Offsetting by
        // id spreads the line of sight traces across ticks instead of stacking them.
        if (cacheTicks <= 1 || !(mob instanceof BaseCombatEntity)) return;
        // With cacheTicks 4, each unit senses on one tick in four. Cancelling skips the tick that
        // clears the sight cache, so earlier results stand.
        if ((mob.tickCount + mob.getId()) % cacheTicks == 0) return;
        if (BattleSettings.timing) BattleStats.sightKept++;
        ci.cancel();
    }
}
