package com.ixladex.ships.mixin.hywfix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ydmsama.hundred_years_war.client.freecam.selection.SelectionHandler;
import ydmsama.hundred_years_war.client.freecam.selection.TargetInfo;

@Mixin(value = SelectionHandler.class, remap = false)
public abstract class SelectionHandlerThreadMixin {

    // Off the client thread the selection is not safe to read; such callers get an
    // empty list instead.
    @Inject(method = "getSelectedEntities()Ljava/util/List;", at = @At("HEAD"), cancellable = true)
    private void ixladex$selectionOffThread(CallbackInfoReturnable<List<Entity>> cir) {
        if (!Minecraft.getInstance().isSameThread()) {
            // A fresh list on each call, so callers may change it without touching shared state.
            cir.setReturnValue(new ArrayList<>());
        }
    }

    // Same for the target map: callers off the client thread get an empty map.
    @Inject(method = "getCombinedTargetMap()Ljava/util/Map;", at = @At("HEAD"), cancellable = true)
    private void ixladex$targetsOffThread(CallbackInfoReturnable<Map<Entity, CopyOnWriteArraySet<TargetInfo>>> cir) {
        if (!Minecraft.getInstance().isSameThread()) {
            // A fresh concurrent map, matching the declared map type, built on each call.
            cir.setReturnValue(new ConcurrentHashMap<>());
        }
    }
}
