package net.neoforged.neoforge.client.gui;

/** Stand-in for net.neoforged.neoforge.client.gui.IConfigScreenFactory. */
public interface IConfigScreenFactory {
}
