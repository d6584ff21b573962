package com.ixladex.ships.mixin.colonies;

import com.ixladex.ships.colonies.ColonyFounding;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.network.messages.server.CreateColonyMessage;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = CreateColonyMessage.class, remap = false)
public abstract class CreateColonyMessageMixin {

    /**
     * A player who already owns a colony may found another once the extra Town Halls are paid.
     * When they cannot be, the owned colony is handed on and MineColonies refuses as it does.
     */
    @ModifyExpressionValue(method = "onExecute", at = @At(value = "INVOKE",
            target = "Lcom/minecolonies/api/colony/IColonyManager;getIColonyByOwner(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;)Lcom/minecolonies/api/colony/IColony;"))
    private IColony ixladex$payForAnother(IColony owned, @Local(argsOnly = true) ServerPlayer player) {
        if (owned == null || !ColonyFounding.enabled()) return owned;
        return ColonyFounding.payForAnother(player) ? null : owned;
    }

    /** Every colony founded while multiple colonies are on counts towards the next price. */
    @ModifyExpressionValue(method = "onExecute", at = @At(value = "INVOKE",
            target = "Lcom/minecolonies/api/colony/IColonyManager;createColony(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;Ljava/lang/String;Ljava/lang/String;)Lcom/minecolonies/api/colony/IColony;"))
    private IColony ixladex$recordFounded(IColony created, @Local(argsOnly = true) ServerPlayer player) {
        if (ColonyFounding.enabled()) ColonyFounding.recordFounded(player, created);
        return created;
    }
}
