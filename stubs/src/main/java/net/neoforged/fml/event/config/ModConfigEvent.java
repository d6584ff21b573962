package net.neoforged.fml.event.config;

/** Stand-in for net.neoforged.fml.event.config.ModConfigEvent. */
public class ModConfigEvent {
}
