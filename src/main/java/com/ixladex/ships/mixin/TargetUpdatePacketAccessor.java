/*
 * Exposes the target UUID and queue flag that TargetUpdatePacketMixin needs from the packet.
 */
package com.ixladex.ships.mixin;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import ydmsama.hundred_years_war.main.network.packets.TargetUpdatePacket;

/** Reads the order's private target UUID and queue flag. */
@Mixin(value = TargetUpdatePacket.class, remap = false)
public interface TargetUpdatePacketAccessor {
    /**
     * May be null; the mixin then leaves the selection untouched.
     */
    @Accessor("targetUUID")
    UUID ixladex$getTarget();
    @Accessor("queueMode")
    boolean ixladex$isQueueMode();
}
