package net.neoforged.neoforge.event.tick;

/** Stand-in for net.neoforged.neoforge.event.tick.ServerTickEvent. */
public class ServerTickEvent {
}
