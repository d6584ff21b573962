package com.mojang.brigadier.arguments;

/** Stand-in for com.mojang.brigadier.arguments.IntegerArgumentType. */
public class IntegerArgumentType {
}
