package net.neoforged.neoforge.event.server;

/** Stand-in for net.neoforged.neoforge.event.server.ServerStoppedEvent. */
public class ServerStoppedEvent {
}
