package net.minecraft.commands;

/** Stand-in for net.minecraft.commands.CommandSourceStack. */
public class CommandSourceStack {
}
