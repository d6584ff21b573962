/*
 * Tickets only record an expiry tick and load no chunks, unlike Minecraft's region tickets.
 */
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

/** Stand-in for Minecraft's ServerChunkCache: chunk tickets (all chunks count as loaded) and the ChunkMap. */
public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final Map<ChunkPos, Long> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        long until = type.timeout() > 0 ? level.getGameTime() + type.timeout() : Long.MAX_VALUE;
        tickets.merge(pos, until, Math::max);
    }

    public void tick() {
        long now = level.getGameTime();
        tickets.values().removeIf(until -> until < now);
        chunkMap.tick();
    }
}
