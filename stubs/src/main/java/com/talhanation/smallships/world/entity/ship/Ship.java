package com.talhanation.smallships.world.entity.ship;

/** Stand-in for com.talhanation.smallships.world.entity.ship.Ship. */
public class Ship {
}
