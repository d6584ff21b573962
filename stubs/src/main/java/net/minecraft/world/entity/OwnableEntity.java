package net.minecraft.world.entity;

import java.util.UUID;

/** Stand-in for Minecraft's OwnableEntity: an entity with an owner. */
public interface OwnableEntity {
    UUID getOwnerUUID();
}
