package com.talhanation.smallships.world.item;

/** Stand-in for com.talhanation.smallships.world.item.ShipItem. */
public class ShipItem {
}
