package net.neoforged.fml.config;

/** Stand-in for net.neoforged.fml.config.ModConfig. */
public class ModConfig {
}
