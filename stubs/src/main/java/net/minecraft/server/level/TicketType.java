package net.minecraft.server.level;

import java.util.Comparator;

/** Stand-in for Minecraft's TicketType: a kind of chunk-loading ticket, with its lifespan in ticks (0 = until removed). */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    protected TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    public long timeout() { return timeout; }

    @Override
    public String toString() { return name; }
}
