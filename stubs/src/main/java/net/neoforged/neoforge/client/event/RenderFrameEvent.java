package net.neoforged.neoforge.client.event;

/** Stand-in for net.neoforged.neoforge.client.event.RenderFrameEvent. */
public class RenderFrameEvent {
}
