package com.warborn.caravansconvoys.trade;

/** Stand-in for com.warborn.caravansconvoys.trade.DockRegistry. */
public class DockRegistry {
}
