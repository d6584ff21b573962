package com.warborn.caravansconvoys.api;

/** Stand-in for com.warborn.caravansconvoys.api.CaravansApi. */
public class CaravansApi {
}
