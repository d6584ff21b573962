package com.ixladex.ships.mixin;

import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import ydmsama.hundred_years_war.main.network.packets.MoveAttackCommandPacket;

/** Reads the order's private hit result and its queue and formation flags. */
@Mixin(value = MoveAttackCommandPacket.class, remap = false)
public interface MoveAttackCommandPacketAccessor {
    /**
     * Each name must match a private field of the packet, or applying the accessor fails.
     */
    @Accessor("hitResult")
    BlockHitResult ixladex$getHitResult();
    @Accessor("queueMode")
    boolean ixladex$isQueueMode();
    @Accessor("formationMode")
    boolean ixladex$isFormationMode();
}
