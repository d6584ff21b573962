package com.mojang.brigadier;

/** Stand-in for com.mojang.brigadier.CommandDispatcher. */
public class CommandDispatcher {
}
