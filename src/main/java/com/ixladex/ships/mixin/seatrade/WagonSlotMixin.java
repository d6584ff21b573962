/*
 * Lets the caravan panel's wagon slot accept ship items as well as everything it already accepts.
 */
package com.ixladex.ships.mixin.seatrade;

import com.ixladex.ships.seatrade.SeaTrade;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.warborn.caravansconvoys.menu.CaravanPanelMenu$WagonSlot", remap = false)
public abstract class WagonSlotMixin {

    /** Ship items may also be placed in the panel's wagon slot. */
    @Inject(method = "mayPlace", at = @At("RETURN"), cancellable = true)
    private void ixladex$ships(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Only a false result is overridden, so items the slot already allows stay allowed and
        // ship items are added on top.
        if (!cir.getReturnValueZ() && SeaTrade.isShipItem(stack)) {
            cir.setReturnValue(true);
        }
    }
}
