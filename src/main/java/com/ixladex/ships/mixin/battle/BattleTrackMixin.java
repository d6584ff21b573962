package com.ixladex.ships.mixin.battle;

import com.ixladex.ships.battle.BattleSettings;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.talhanation.smallships.api.ShipBridge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.utils.FreecamTrackingHelper;

@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class BattleTrackMixin {

    @Shadow
    @Final
    Entity entity;

    /**
     * Raises the range updatePlayer reads for HYW units and Small Ships to unitTrackingRange. The
     * cap at the player's view distance is applied after this, so it still holds. A setting at or
     * below the entity's own range changes nothing.
     */
    @ModifyExpressionValue(method = "updatePlayer(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ChunkMap$TrackedEntity;getEffectiveRange()I"))
    private int ixladex$unitRange(int range, @Local(argsOnly = true) ServerPlayer player) {
        int wanted = BattleSettings.unitTrackingRange;
        if (wanted <= range || !(entity instanceof BaseCombatEntity || ShipBridge.isShip(entity))) return range;
        // RTS-only: a player is in HYW's RTS or freecam mode when it has a tracking position.
        if (BattleSettings.unitTrackingRtsOnly && FreecamTrackingHelper.getTrackingPosition(player) == null) return range;
        return wanted;
    }
}
