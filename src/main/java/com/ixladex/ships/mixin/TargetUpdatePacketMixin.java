/*
 * Hooks the value of the first new ArrayList expression in either of the packet handler's two
 * lambda bodies. It looks up the ordered target in the sender's level and lets
 * NavalCommand.handleAttackOrder pass on the selected units. The list it returns is what the
 * original handler continues with.
 */
package com.ixladex.ships.mixin;

import com.ixladex.ships.naval.NavalCommand;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.network.PacketContext;
import ydmsama.hundred_years_war.main.network.packets.TargetUpdatePacket;

/**
 * Passes the selected units of an attack order through NavalCommand first. Whatever it hands
 * back goes on to the original handler.
 */
@Mixin(value = TargetUpdatePacket.class, remap = false)
public abstract class TargetUpdatePacketMixin {

    /**
     * Both lambda signatures are listed, so the hook applies to whichever of them is present.
     */
    @ModifyExpressionValue(
            method = {
                    "lambda$handle$1(Lydmsama/hundred_years_war/main/network/PacketContext;Lydmsama/hundred_years_war/main/network/packets/TargetUpdatePacket;)V",
                    "lambda$handle$2(Lydmsama/hundred_years_war/main/network/PacketContext;Lydmsama/hundred_years_war/main/network/packets/TargetUpdatePacket;)V"
            },
            at = @At(value = "NEW", target = "java/util/ArrayList", ordinal = 0)
    )
    private static ArrayList<?> ixladex$shipsAttack(ArrayList<?> selected, PacketContext context,
                                                      TargetUpdatePacket packet) {
        ServerPlayer player = context.getSender();
        // With no sender, no target UUID, or a target not loaded in the sender's level, the list
        // passes through unchanged.
        if (player == null) return selected;

        TargetUpdatePacketAccessor order = (TargetUpdatePacketAccessor) packet;
        if (order.ixladex$getTarget() == null) return selected;

        Entity target = player.serverLevel().getEntity(order.ixladex$getTarget());
        if (target == null) return selected;

        // The cast is unchecked: the elements are treated as BaseCombatEntity without being
        // inspected.
        List<BaseCombatEntity> rest = NavalCommand.handleAttackOrder(player, (List<BaseCombatEntity>) selected,
                        target, order.ixladex$isQueueMode());
        // When nothing changed, the same instance is returned. Otherwise the result is copied into
        // a new ArrayList, because this injection point must produce an ArrayList while
        // handleAttackOrder may return any List.
        return rest == selected ? selected : new ArrayList<>(rest);
    }
}
