package com.mojang.math;

/** Stand-in for com.mojang.math.Axis. */
public class Axis {
}
