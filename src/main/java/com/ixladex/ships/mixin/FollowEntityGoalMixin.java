package com.ixladex.ships.mixin;

import com.ixladex.ships.naval.NavalCommand;
import com.talhanation.smallships.api.ShipBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ydmsama.hundred_years_war.main.entity.goals.FollowEntityGoal;

/**
 * When the target is on a ship, riding range is measured against the whole hull: the unit must
 * be within the ship's hull radius plus a margin horizontally, and close enough vertically.
 */
@Mixin(value = FollowEntityGoal.class, remap = false)
public abstract class FollowEntityGoalMixin {

    /** Horizontal reach beyond the hull, and how far below or above the ship a unit may be. */
    private static final double BOARD_REACH = 2.5;
    private static final double BOARD_BELOW = 3.0;
    private static final double BOARD_ABOVE = 3.0;

    @Inject(method = "isInRidingRange(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void ixladex$shipBoardingRange(LivingEntity unit, Entity target, CallbackInfoReturnable<Boolean> cir) {
        // With a missing unit or target, the original range check runs.
        if (unit == null || target == null) return;

        Entity ship = ShipBridge.getShipOf(target);
        // A target that is not on a live ship keeps the original range check.
        if (ship == null || !ship.isAlive()) return;

        double dy = unit.getY() - ship.getY();
        // A unit is in range vertically from 3 blocks below to 3 above the ship's Y, inclusive.
        if (dy < -BOARD_BELOW || dy > BOARD_ABOVE) {
            cir.setReturnValue(false);
            return;
        }

        double dx = unit.getX() - ship.getX();
        double dz = unit.getZ() - ship.getZ();
        double reach = NavalCommand.hullRadius(ship) + BOARD_REACH;
        // Squared distances avoid a square root. With a hull radius of 4, reach is 6.5; dx 5 and
        // dz 4 give 41 <= 42.25, so the unit is in range.
        cir.setReturnValue(dx * dx + dz * dz <= reach * reach);
    }
}
