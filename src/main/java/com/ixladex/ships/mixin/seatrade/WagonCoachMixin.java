/*
 * Adapts the coach entity so that its wagon can be a ship. Each tick, a pending restart recall may
 * claim the tick first; otherwise the sea-trade pre-tick runs, and the post-tick always follows
 * the tick. Horse snapping, sea crossing, unsticking and guard escort are cancelled whenever the
 * wagon is a ship. Driving goes to SeaTrade.drive, ship runs skip checkpoint planning, and each
 * dispatch first calls SeaTrade.onDispatch.
 */
package com.ixladex.ships.mixin.seatrade;

import com.ixladex.ships.seatrade.RestartRecall;
import com.ixladex.ships.seatrade.SeaTrade;
import com.talhanation.smallships.api.ShipBridge;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WagonCoachEntity.class, remap = false)
public abstract class WagonCoachMixin {

    /**
     * The cast goes through Object because the mixin class is not a WagonCoachEntity at compile
     * time.
     */
    private WagonCoachEntity ixladex$self() {
        return (WagonCoachEntity) (Object) this;
    }

    /** A pending restart recall takes the tick before the sea-trade pre-tick runs. */
    @Inject(method = "tick", at = @At("HEAD"))
    private void ixladex$beforeTick(CallbackInfo ci) {
        // When checkPending returns true, only beforeCoachTick is skipped; the original tick body
        // and afterCoachTick still run, since this injection is not cancellable.
        if (RestartRecall.checkPending(ixladex$self())) return;
        SeaTrade.beforeCoachTick(ixladex$self());
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void ixladex$afterTick(CallbackInfo ci) {
        SeaTrade.afterCoachTick(ixladex$self());
    }

    @Inject(method = "snapHorses", at = @At("HEAD"), cancellable = true)
    private void ixladex$noHorses(ServerLevel sl, Entity wagon, CallbackInfo ci) {
        if (ShipBridge.isShip(wagon)) ci.cancel();
    }

    @Inject(method = "updateSeaCrossing", at = @At("HEAD"), cancellable = true)
    private void ixladex$noDiving(ServerLevel sl, Entity wagon, CallbackInfo ci) {
        if (ShipBridge.isShip(wagon)) ci.cancel();
    }

    /**
     * Returning false reports the wagon as not unstuck and stops the original hop logic.
     */
    @Inject(method = "unstickIfWedged", at = @At("HEAD"), cancellable = true)
    private void ixladex$noHop(ServerLevel sl, Entity wagon, BlockPos dest,
                                 CallbackInfoReturnable<Boolean> cir) {
        // Ships are never unstuck by the wagon logic.
        if (ShipBridge.isShip(wagon)) cir.setReturnValue(false);
    }

    @Inject(method = "escortGuards", at = @At("HEAD"), cancellable = true)
    private void ixladex$guardsAboard(ServerLevel sl, Entity wagon, CallbackInfo ci) {
        if (ShipBridge.isShip(wagon)) ci.cancel();
    }

    @Inject(method = "planCheckpointRoute", at = @At("HEAD"), cancellable = true)
    private void ixladex$noCheckpoints(CallbackInfo ci) {
        if (SeaTrade.isShipRun(ixladex$self())) ci.cancel(); // ship runs use no checkpoints
    }

    @Inject(method = "driveToward", at = @At("HEAD"), cancellable = true)
    private void ixladex$sail(ServerLevel sl, Entity wagon, BlockPos dest,
                                double maxSpeed, CallbackInfo ci) {
        if (ShipBridge.isShip(wagon)) {
            // The original driveToward, along with its maxSpeed, is cancelled, so only
            // SeaTrade.drive moves the ship.
            SeaTrade.drive(ixladex$self(), sl, wagon, dest);
            ci.cancel();
        }
    }

    /**
     * Runs at the head of both dispatch variants, before their own bookkeeping.
     */
    @Inject(method = {"dispatch", "dispatchFreight"}, at = @At("HEAD"))
    private void ixladex$gatherEscorts(CallbackInfo ci) {
        SeaTrade.onDispatch(ixladex$self());
    }
}
