package com.talhanation.smallships.world.entity.ship.abilities;

/** Stand-in for Small Ships' Paddleable: the marker of oared ships. */
public interface Paddleable {
}
