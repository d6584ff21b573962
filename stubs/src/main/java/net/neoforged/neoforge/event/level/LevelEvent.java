package net.neoforged.neoforge.event.level;

/** Stand-in for net.neoforged.neoforge.event.level.LevelEvent. */
public class LevelEvent {
}
