package com.talhanation.smallships.api;

/** Stand-in for com.talhanation.smallships.api.ShipBridge. */
public class ShipBridge {
}
