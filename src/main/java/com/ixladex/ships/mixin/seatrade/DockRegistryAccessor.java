/*
 * Exposes the dock registry's private map of dock records, keyed by block position, and calls its
 * static open-spot search for a level and a home position.
 */
package com.ixladex.ships.mixin.seatrade;

import com.warborn.caravansconvoys.trade.DockRegistry;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = DockRegistry.class, remap = false)
public interface DockRegistryAccessor {

    @Accessor("docks")
    Map<BlockPos, DockRegistry.Record> ixladex$docks();

    @Invoker("findOpenSpot")
    static BlockPos ixladex$findOpenSpot(ServerLevel level, BlockPos home) {
        // Mixin replaces this stub body when the invoker is applied, so the throw fires only if
        // the mixin failed to apply.
        throw new AssertionError();
    }
}
