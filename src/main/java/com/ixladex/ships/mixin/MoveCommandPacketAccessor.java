package com.ixladex.ships.mixin;

import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import ydmsama.hundred_years_war.main.network.packets.MoveCommandPacket;

/** Reads the order's private hit result and its queue and formation flags. */
@Mixin(value = MoveCommandPacket.class, remap = false)
public interface MoveCommandPacketAccessor {
    /**
     * Here the field is a plain HitResult, unlike the move-attack packet, and the declared type
     * must match it.
     */
    @Accessor("hitResult")
    HitResult ixladex$getHitResult();
    @Accessor("queueMode")
    boolean ixladex$isQueueMode();
    @Accessor("formationMode")
    boolean ixladex$isFormationMode();
}
