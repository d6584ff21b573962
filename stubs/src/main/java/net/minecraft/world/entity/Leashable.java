package net.minecraft.world.entity;

/** Stand-in for Minecraft's Leashable: something that can be tied to a lead. */
public interface Leashable {
    Entity getLeashHolder();

    void setLeashedTo(Entity holder, boolean broadcast);

    default boolean isLeashed() { return getLeashHolder() != null; }

    default void dropLeash(boolean broadcast, boolean dropItem) { setLeashedTo(null, broadcast); }
}
