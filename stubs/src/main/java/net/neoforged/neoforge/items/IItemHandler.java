package net.neoforged.neoforge.items;

/** Stand-in for net.neoforged.neoforge.items.IItemHandler. */
public interface IItemHandler {
}
