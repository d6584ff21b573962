package com.warborn.caravansconvoys.wagon;

/** Stand-in for com.warborn.caravansconvoys.wagon.WagonRig. */
public class WagonRig {
}
