package net.minecraft.world.entity;

import java.util.function.Predicate;

/** Stand-in for Minecraft's EntitySelector: common entity filters. */
public final class EntitySelector {
    public static final Predicate<Entity> ENTITY_STILL_ALIVE = Entity::isAlive;
    public static final Predicate<Entity> NO_SPECTATORS = e -> !e.isSpectator();

    private EntitySelector() {}

    public static Predicate<Entity> pushableBy(Entity entity) {
        return e -> e != entity && e.isPushable() && !e.isSpectator() && !entity.isPassengerOfSameVehicle(e);
    }
}
