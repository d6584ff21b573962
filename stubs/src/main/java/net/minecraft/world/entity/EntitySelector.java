package net.minecraft.world.entity;

import java.util.function.Predicate;

/** Stand-in for Minecraft's EntitySelector: common entity filters. */
public final class EntitySelector {
    private EntitySelector() {}

    public static Predicate<Entity> pushableBy(Entity entity) {
        // Unlike Minecraft, ignores team collision rules.
        return e -> e != entity && e.isPushable() && !e.isSpectator() && !entity.isPassengerOfSameVehicle(e);
    }
}
