/*
 * Main of a child JVM: loading each battle target class lets the battle mixin plugin weave into
 * it, and the sea trade check looks for a method merged from WagonSlotMixin. One printed line
 * reports both for MixinPluginsTest to match.
 */
package com.ixladex.ships;

import java.util.Arrays;
import java.util.TreeSet;

import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import com.ixladex.ships.battle.BattleMixinPlugin;

/** Main of MixinPluginsTest's child JVM: loads the battle and sea trade targets, prints what was woven. */
public final class MixinPluginsProbe {
    public static void main(String[] args) throws Exception {
        for (String target : new String[] {"net.minecraft.world.entity.LivingEntity", "net.minecraft.world.entity.ai.sensing.Sensing",
                "net.minecraft.server.level.ServerEntity", "net.minecraft.server.level.ChunkMap$TrackedEntity"}) {
            Class.forName(target);
        }
        boolean seaTrade = Arrays.stream(Class.forName("com.warborn.caravansconvoys.menu.CaravanPanelMenu$WagonSlot").getDeclaredMethods())
                .map(m -> m.getAnnotation(MixinMerged.class))
                .anyMatch(merged -> merged != null && merged.mixin().endsWith(".WagonSlotMixin"));
        // The TreeSet sorts the applied mixin names so the printed list has a fixed order.
        System.out.println("probe battle=" + new TreeSet<>(BattleMixinPlugin.APPLIED) + " seatrade=" + seaTrade);
    }
}
