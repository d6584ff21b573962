package net.neoforged.neoforge.client.event;

/** Stand-in for net.neoforged.neoforge.client.event.RenderLevelStageEvent. */
public class RenderLevelStageEvent {
}
