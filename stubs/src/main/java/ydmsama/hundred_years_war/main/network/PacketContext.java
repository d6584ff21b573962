package ydmsama.hundred_years_war.main.network;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Hundred Years War's PacketContext: the sender of a packet and a work queue (run at once here). */
public class PacketContext {
    private final ServerPlayer sender;

    public PacketContext(ServerPlayer sender) {
        this.sender = sender;
    }

    /** The player who sent the packet; null for a packet from the server. */
    public ServerPlayer getSender() {
        return sender;
    }

    /** Runs the work on the calling (server) thread. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
