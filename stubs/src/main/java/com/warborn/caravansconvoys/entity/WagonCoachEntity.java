package com.warborn.caravansconvoys.entity;

/** Stand-in for com.warborn.caravansconvoys.entity.WagonCoachEntity. */
public class WagonCoachEntity {
}
