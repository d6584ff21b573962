package net.neoforged.neoforge.event.entity;

/** Stand-in for net.neoforged.neoforge.event.entity.EntityJoinLevelEvent. */
public class EntityJoinLevelEvent {
}
