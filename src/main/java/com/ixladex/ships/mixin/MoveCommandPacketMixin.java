/*
 * Runs before the move packet's handler. It reads the private hit result and flags through
 * MoveCommandPacketAccessor and offers them to NavalCommand.handleMoveOrder.
 */
package com.ixladex.ships.mixin;

import com.ixladex.ships.naval.NavalCommand;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ydmsama.hundred_years_war.main.network.packets.MoveCommandPacket;

/**
 * Hands move orders to NavalCommand first; when it takes the order, the original handler is
 * skipped.
 */
@Mixin(value = MoveCommandPacket.class, remap = false)
public abstract class MoveCommandPacketMixin {

    @Inject(method = "handlePacket", at = @At("HEAD"), cancellable = true)
    private static void ixladex$shipOrders(ServerPlayer player, MoveCommandPacket packet,
                                             CallbackInfo ci) {
        // The cast holds because the accessor mixin targets this same packet class.
        MoveCommandPacketAccessor order = (MoveCommandPacketAccessor) packet;

        if (NavalCommand.handleMoveOrder(player, order.ixladex$getHitResult(),
                order.ixladex$isQueueMode(), order.ixladex$isFormationMode())) {
            // Cancelled only when handleMoveOrder returns true; otherwise the original handler
            // runs as if nothing intervened.
            ci.cancel();
        }
    }
}
