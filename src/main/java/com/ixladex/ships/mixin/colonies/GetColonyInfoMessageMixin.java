package com.ixladex.ships.mixin.colonies;

import com.ixladex.ships.colonies.ColonyFounding;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.network.messages.server.GetColonyInfoMessage;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = GetColonyInfoMessage.class, remap = false)
public abstract class GetColonyInfoMessageMixin {

    /**
     * A player who already owns a colony is answered like a new one, with the founding window
     * instead of the abandon prompt, and is told what the next colony costs.
     */
    @ModifyExpressionValue(method = "onExecute", at = @At(value = "INVOKE",
            target = "Lcom/minecolonies/api/colony/IColonyManager;getIColonyByOwner(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;)Lcom/minecolonies/api/colony/IColony;"))
    private IColony ixladex$offerAnother(IColony owned, @Local(argsOnly = true) ServerPlayer player) {
        if (owned == null || !ColonyFounding.enabled()) return owned;
        ColonyFounding.tellPrice(player);
        return null;
    }
}
