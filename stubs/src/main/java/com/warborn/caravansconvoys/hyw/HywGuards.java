package com.warborn.caravansconvoys.hyw;

/** Stand-in for com.warborn.caravansconvoys.hyw.HywGuards. */
public class HywGuards {
}
