package com.warborn.caravansconvoys;

/** Stand-in for com.warborn.caravansconvoys.CaravansConvoys. */
public class CaravansConvoys {
}
