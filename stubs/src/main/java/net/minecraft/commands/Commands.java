package net.minecraft.commands;

/** Stand-in for net.minecraft.commands.Commands. */
public class Commands {
}
