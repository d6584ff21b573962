package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

/** Stand-in for NeoForge's PartEntity: one part of a multipart entity (not a level entity itself). */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
