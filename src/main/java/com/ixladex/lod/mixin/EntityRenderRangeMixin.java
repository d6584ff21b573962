package com.ixladex.lod.mixin;

import com.ixladex.lod.LodSettings;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets far living mobs pass the renderer's distance check up to {@code farRenderSqr}.
 * Players and entity types not allowed by the settings are left out.
 */
@Mixin(Entity.class)
public abstract class EntityRenderRangeMixin {

    @ModifyReturnValue(method = "shouldRenderAtSqrDistance(D)Z", at = @At("RETURN"))
    private boolean ixladex_lod$drawFarMobs(boolean original, double distanceSqr) {
        // Anything the normal check already accepts is left as it is.
        if (original) {
            return true;
        }
        LodSettings s = LodSettings.current;
        if (!s.enabled || distanceSqr >= s.farRenderSqr) {
            return false;
        }
        // Players are always left out here, whatever includePlayers says.
        return (Object) this instanceof LivingEntity living && !(living instanceof Player) && s.typeAllowed(living.getType());
    }
}
