package net.neoforged.neoforge.client.event;

/** Stand-in for net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent. */
public class ClientPlayerNetworkEvent {
}
