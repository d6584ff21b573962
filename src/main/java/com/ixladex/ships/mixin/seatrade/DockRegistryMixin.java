/*
 * Hooks the dock registry so that a dock can trade with a ship in place of a wagon. During
 * startOperation, the wagon-item check also passes when the slot is empty and a cargo ship is
 * found at the dock. Deploy is intercepted and handed to SeaTrade.deploy for ship items or moored
 * ships. dispatchRendezvous is bypassed when either coach is on a ship run.
 */
package com.ixladex.ships.mixin.seatrade;

import com.ixladex.ships.seatrade.SeaTrade;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.warborn.caravansconvoys.block.CaravanDockBlockEntity;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import com.warborn.caravansconvoys.trade.DockRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DockRegistry.class, remap = false)
public abstract class DockRegistryMixin {

    /** With an empty wagon slot, a ship moored at the dock counts as loaded cargo. */
    @ModifyExpressionValue(method = "startOperation", at = @At(
            value = "INVOKE",
            target = "Lcom/warborn/caravansconvoys/wagon/WagonRig;isWagonItem(Lnet/minecraft/world/item/ItemStack;)Z"))
    private boolean ixladex$mooredShipCounts(boolean original, ServerLevel level,
                                               BlockPos dock, CaravanDockBlockEntity be,
                                               ServerPlayer player) {
        // A moored ship can stand in only when the slot is empty; any other item keeps the
        // original result. Example: the original check is false, the slot is empty and
        // findCargoShip returns a ship, so the result is true.
        return original || (be.wagonSlot().getItem(0).isEmpty()
                && SeaTrade.findCargoShip(level, dock) != null);
    }

    @Inject(method = "deploy", at = @At("HEAD"), cancellable = true)
    private void ixladex$launchShip(ServerLevel level, BlockPos dock, CaravanDockBlockEntity be,
                                      DockRegistry.Record rec, UUID owner,
                                      CallbackInfoReturnable<WagonCoachEntity> cir) {
        // Creative records keep the original deploy path untouched.
        if (rec.creative) return;
        ItemStack item = be.wagonSlot().getItem(0);
        if (SeaTrade.isShipItem(item)
                || (item.isEmpty() && SeaTrade.findCargoShip(level, dock) != null)) {
            // Setting the return value cancels the original deploy body, so whatever
            // SeaTrade.deploy yields becomes the returned coach.
            cir.setReturnValue(
                    SeaTrade.deploy(level, dock, be, rec, owner, (DockRegistry) (Object) this));
        }
    }

    @Inject(method = "dispatchRendezvous", at = @At("HEAD"), cancellable = true)
    private void ixladex$noMeetAtSea(ServerLevel level, WagonCoachEntity outCoach,
                                       WagonCoachEntity partner, BlockPos homeDock,
                                       BlockPos meetAt, List<?> outgoing, List<?> incoming,
                                       CallbackInfo ci) {
        if (SeaTrade.isShipRun(outCoach) || SeaTrade.isShipRun(partner)) {
            // Ship runs skip the rendezvous and sail straight to the partner's dock.
            outCoach.dispatch(partner != null ? partner.home() : meetAt, SeaTrade.stacks(outgoing), SeaTrade.stacks(incoming));
            // Cancel only after dispatching, so the original rendezvous logic never runs for a
            // ship run.
            ci.cancel();
        }
    }
}
