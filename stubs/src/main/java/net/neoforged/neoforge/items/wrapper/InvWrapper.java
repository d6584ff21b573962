package net.neoforged.neoforge.items.wrapper;

/** Stand-in for net.neoforged.neoforge.items.wrapper.InvWrapper. */
public class InvWrapper {
}
