package com.warborn.caravansconvoys;

/** Stand-in for com.warborn.caravansconvoys.Config. */
public class Config {
}
