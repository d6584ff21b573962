/*
 * Runs before the move-attack packet's handler. It reads the packet's private hit result and flags
 * through MoveAttackCommandPacketAccessor and passes them to NavalCommand.handleMoveOrder.
 */
package com.ixladex.ships.mixin;

import com.ixladex.ships.naval.NavalCommand;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ydmsama.hundred_years_war.main.network.packets.MoveAttackCommandPacket;

/**
 * Hands move-attack orders to NavalCommand first; when it takes the order, the original
 * handler is skipped.
 */
@Mixin(value = MoveAttackCommandPacket.class, remap = false)
public abstract class MoveAttackCommandPacketMixin {

    @Inject(method = "handlePacket", at = @At("HEAD"), cancellable = true)
    private static void ixladex$shipOrders(ServerPlayer player, MoveAttackCommandPacket packet,
                                             CallbackInfo ci) {
        // The cast works because the accessor mixin is applied to the same packet class.
        MoveAttackCommandPacketAccessor order = (MoveAttackCommandPacketAccessor) packet;

        if (NavalCommand.handleMoveOrder(player, order.ixladex$getHitResult(),
                order.ixladex$isQueueMode(), order.ixladex$isFormationMode())) {
            // A true result means NavalCommand handled the order, so cancelling stops the original
            // handler from also acting on it; on false the packet is handled as usual.
            ci.cancel();
        }
    }
}
