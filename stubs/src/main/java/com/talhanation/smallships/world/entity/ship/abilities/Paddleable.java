package com.talhanation.smallships.world.entity.ship.abilities;

/** Stand-in for com.talhanation.smallships.world.entity.ship.abilities.Paddleable. */
public interface Paddleable {
}
