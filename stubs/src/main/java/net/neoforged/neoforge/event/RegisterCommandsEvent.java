package net.neoforged.neoforge.event;

/** Stand-in for net.neoforged.neoforge.event.RegisterCommandsEvent. */
public class RegisterCommandsEvent {
}
