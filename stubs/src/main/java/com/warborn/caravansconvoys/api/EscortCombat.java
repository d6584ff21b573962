package com.warborn.caravansconvoys.api;

/** Stand-in for com.warborn.caravansconvoys.api.EscortCombat. */
public interface EscortCombat {
}
