package com.mojang.brigadier.arguments;

/** Stand-in for com.mojang.brigadier.arguments.BoolArgumentType. */
public class BoolArgumentType {
}
