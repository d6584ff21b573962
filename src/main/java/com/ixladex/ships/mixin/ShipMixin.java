package com.ixladex.ships.mixin;

import com.talhanation.smallships.world.entity.ship.Ship;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ydmsama.hundred_years_war.main.entity.utils.SiegeEngineer;

/**
 * Lets siege engineers and wagon coach captains drive a ship the base check refuses, as long as
 * the ship is not in dockyard work, sinking or sunk.
 */
@Mixin(value = Ship.class, remap = false)
public abstract class ShipMixin {

    /**
     * Matched by exact class name, so that mod need not be present. Subclasses of the coach do not
     * match.
     */
    private static final String CC_CAPTAIN = "com.warborn.caravansconvoys.entity.WagonCoachEntity";

    @Inject(method = "canDrive", at = @At("RETURN"), cancellable = true)
    private void ixladex$engineersSteer(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Ships the base check already allows are left as they are.
        if (cir.getReturnValueZ()) return;
        if (!(entity instanceof SiegeEngineer) && !CC_CAPTAIN.equals(entity.getClass().getName())) return;

        Ship self = (Ship) (Object) this;
        // These states keep the refusal even for engineers and captains.
        if (self.isInDockyardWork() || self.isSinking() || self.isSunken()) return;
        cir.setReturnValue(true);
    }
}
