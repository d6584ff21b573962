package com.warborn.caravansconvoys.api;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Caravans & Convoys' escort combat hooks, supplied by a ship mod. */
public interface EscortCombat {
    LivingEntity nearestEnemyAfloat(ServerLevel level, Entity except, LivingEntity from, double range);

    void attack(Entity ship, LivingEntity target);

    boolean hasOrder(Entity ship);

    void clearOrders(UUID ship);
}
