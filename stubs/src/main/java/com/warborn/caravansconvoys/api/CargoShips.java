package com.warborn.caravansconvoys.api;

/** Stand-in for com.warborn.caravansconvoys.api.CargoShips. */
public class CargoShips {
}
