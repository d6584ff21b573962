/*
 * Runs before a cannonball's own hit handling. It finds the ship the struck entity belongs to,
 * directly or through the entity it rides. If that ship is cargo, it reports the shooter to the
 * convoy, logs the stop, removes the ball and cancels the hit.
 */
package com.ixladex.ships.mixin;

import com.ixladex.ships.naval.Convoys;
import com.ixladex.ships.naval.NavalLog;
import com.talhanation.smallships.api.ShipBridge;
import com.talhanation.smallships.world.entity.projectile.AbstractCannonBall;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A cannonball that hits a cargo ship, or someone aboard one, is removed without doing damage.
 * The shot is still reported to the convoy.
 */
@Mixin(value = AbstractCannonBall.class, remap = false)
public abstract class CannonBallMixin {

    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true)
    private void ixladex$sparesCargo(HitResult result, CallbackInfo ci) {
        if (!(result instanceof EntityHitResult hit)) return;
        AbstractCannonBall ball = (AbstractCannonBall) (Object) this;
        // Only the server acts; on the client the original hit handling runs unchanged.
        if (ball.level().isClientSide()) return;

        Entity struck = hit.getEntity();
        Entity ship = ShipBridge.getShipOf(struck);
        // A passenger may not map to a ship by itself, so its vehicle is checked next.
        if (ship == null && struck.getVehicle() != null) ship = ShipBridge.getShipOf(struck.getVehicle());
        if (ship == null || !Convoys.isCargo(ship)) return;

        // The owner can be null, which the log line below reports as unknown.
        Entity shooter = ball.getOwner();
        Convoys.shotAt(ship, shooter);

        NavalLog.log(ship, "cargo: cannonball from %s stopped, no damage",
                shooter == null ? "unknown" : shooter.getName().getString());
        ball.discard();
        // Cancelling skips the original onHit, so no damage is applied; the discard above removes
        // the ball, because that handler no longer runs.
        ci.cancel();
    }
}
