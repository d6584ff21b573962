/*
 * Lowers how often the server sends entity updates for this mod's combat units when no player, or
 * player freecam position, is near. It rewrites the updateInterval value read inside sendChanges,
 * multiplying it by the configured factor. The far-or-near result is cached per tracked entity and
 * refreshed at most every 20 ticks.
 */
package com.ixladex.ships.mixin.battle;

import com.ixladex.ships.battle.BattleSettings;
import com.ixladex.ships.battle.BattleStats;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.List;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.utils.FreecamTrackingHelper;

@Mixin(ServerEntity.class)
public abstract class BattleSyncMixin {

    @Shadow
    @Final
    private Entity entity;

    @Shadow
    @Final
    private ServerLevel level;

    @Shadow
    private int tickCount;

    /**
     * Cached result of the last distance check, read on every call between checks.
     */
    @Unique
    private boolean ixladex$far;

    /**
     * Tick at or after which distance is measured again; it starts at 0, so the first eligible
     * call measures at once.
     */
    @Unique
    private int ixladex$nextCheck;

    @ModifyExpressionValue(method = "sendChanges()V", at = @At(value = "FIELD",
            target = "Lnet/minecraft/server/level/ServerEntity;updateInterval:I",
            opcode = Opcodes.GETFIELD))
    private int ixladex$farInterval(int base) {
        int mult = BattleSettings.farSyncMultiplier;
        if (mult <= 1 || !(entity instanceof BaseCombatEntity)) return base;
        // Keep everything near a player exactly as vanilla does it. Leave passengers,
        // vehicles and units in the middle of being hit alone too.
        if (entity.isPassenger() || entity.isVehicle() || ((LivingEntity) entity).hurtTime > 0) return base;
        // Re-check the player distance only every 20 ticks; the decision barely moves.
        if (tickCount >= ixladex$nextCheck) {
            ixladex$nextCheck = tickCount + 20;
            ixladex$far = ixladex$noPlayerNear(entity);
        }
        if (!ixladex$far) return base;
        if (BattleSettings.timing) BattleStats.syncSlowed++;
        // A base interval of 3 with a multiplier of 4 gives 12, so changes go out about a quarter
        // as often.
        return base * mult;
    }

    @Unique
    private boolean ixladex$noPlayerNear(Entity entity) {
        // Squared range, compared with squared distances so no square root is taken per player.
        double range2 = BattleSettings.farSyncDistanceSqr;
        List<ServerPlayer> players = level.players();
        for (int i = 0, n = players.size(); i < n; i++) {
            ServerPlayer player = players.get(i);
            if (player.distanceToSqr(entity) < range2) return false;
            // A player's freecam position counts as near too.
            Vec3 vantage = FreecamTrackingHelper.getTrackingPosition(player);
            // A null vantage means the player has no freecam position, so only the body position
            // counts.
            if (vantage != null && vantage.distanceToSqr(entity.getX(), entity.getY(), entity.getZ()) < range2)
                return false;
        }
        // Also reached when the level has no players, which marks every eligible unit as far.
        return true;
    }
}
