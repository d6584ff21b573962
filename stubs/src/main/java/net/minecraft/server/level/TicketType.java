package net.minecraft.server.level;

/** Stand-in for net.minecraft.server.level.TicketType. */
public class TicketType {
}
