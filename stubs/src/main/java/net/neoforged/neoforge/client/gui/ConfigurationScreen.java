package net.neoforged.neoforge.client.gui;

/** Stand-in for net.neoforged.neoforge.client.gui.ConfigurationScreen. */
public class ConfigurationScreen {
}
