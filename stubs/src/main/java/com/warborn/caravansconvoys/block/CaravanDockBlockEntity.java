package com.warborn.caravansconvoys.block;

/** Stand-in for com.warborn.caravansconvoys.block.CaravanDockBlockEntity. */
public class CaravanDockBlockEntity {
}
