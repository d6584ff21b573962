/*
 * Gives other code direct access to a coach's private dispatch state: wagon and guard ids, phase,
 * destination, horse ids and trip ticks. It also lets that code call the coach's private arrival,
 * stranding, trade-cancel, completion and guard-recall steps. Each accessor or invoker maps
 * one-to-one onto the named field or method of WagonCoachEntity.
 */
package com.ixladex.ships.mixin.seatrade;

import com.warborn.caravansconvoys.entity.WagonCoachEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Direct handles into the coach's dispatch bookkeeping.
 */
@Mixin(value = WagonCoachEntity.class, remap = false)
public interface WagonCoachAccessor {

    @Accessor("wagonId")
    UUID ixladex$wagonId();

    @Accessor("guardIds")
    List<UUID> ixladex$guardIds();

    @Accessor("phase")
    int ixladex$phase();

    @Accessor("destPos")
    BlockPos ixladex$destPos();

    @Invoker("onArrival")
    void ixladex$onArrival(ServerLevel sl, Entity wagon, BlockPos dock);

    @Invoker("stranded")
    void ixladex$stranded(ServerLevel sl);

    @Invoker("callOffTrade")
    void ixladex$callOffTrade(ServerLevel sl);

    @Invoker("completeArrival")
    void ixladex$completeArrival(ServerLevel sl);

    @Invoker("recallGuards")
    void ixladex$recallGuards(ServerLevel sl, BlockPos dock, Entity wagon);

    @Invoker("wagon")
    Entity ixladex$wagon();

    @Accessor("horseLeftId")
    UUID ixladex$horseLeftId();

    @Accessor("horseRightId")
    UUID ixladex$horseRightId();

    /**
     * tripTicks has both a getter and a setter, while stuckTicks is write-only here, so a caller
     * can reset it but not read it.
     */
    @Accessor("tripTicks")
    int ixladex$tripTicks();

    @Accessor("tripTicks")
    void ixladex$setTripTicks(int value);

    @Accessor("stuckTicks")
    void ixladex$setStuckTicks(int value);
}
