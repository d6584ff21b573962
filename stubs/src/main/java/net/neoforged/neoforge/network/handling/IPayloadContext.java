package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's IPayloadContext: the context a network payload is handled in. */
public interface IPayloadContext {
    /** The player who sent (server side) or receives (client side) the payload. */
    Player player();

    /** Runs {@code task} on the main thread of the receiving side. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
