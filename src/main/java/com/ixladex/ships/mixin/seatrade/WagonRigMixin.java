/*
 * Widens the wagon rig so that ship items pass its wagon-item test and a ship's hold serves as its
 * cargo inventory.
 */
package com.ixladex.ships.mixin.seatrade;

import com.ixladex.ships.seatrade.SeaTrade;
import com.talhanation.smallships.api.ShipBridge;
import com.warborn.caravansconvoys.wagon.WagonRig;

import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WagonRig.class, remap = false)
public abstract class WagonRigMixin {

    /** Ship items are accepted wherever a wagon item is. */
    @Inject(method = "isWagonItem", at = @At("RETURN"), cancellable = true)
    private static void ixladex$shipItem(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Running at RETURN lets the original check decide first; a true result is never changed,
        // and only a false one for a ship item becomes true.
        if (!cir.getReturnValueZ() && SeaTrade.isShipItem(stack)) {
            cir.setReturnValue(true);
        }
    }

    /** A ship's hold is a Container, so expose it as the cargo handler. */
    @Inject(method = "cargoHandler", at = @At("HEAD"), cancellable = true)
    private static void ixladex$shipHold(Entity wagon, CallbackInfoReturnable<IItemHandler> cir) {
        // Null entities, non-ships, and ships that are not Containers fall through to the original
        // handler lookup; InvWrapper adapts the Container to IItemHandler.
        if (wagon != null && ShipBridge.isShip(wagon) && wagon instanceof Container hold) {
            cir.setReturnValue(new InvWrapper(hold));
        }
    }
}
