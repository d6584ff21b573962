package com.mojang.brigadier.builder;

/** Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder. */
public class LiteralArgumentBuilder {
}
