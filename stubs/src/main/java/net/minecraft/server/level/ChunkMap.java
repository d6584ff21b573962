package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's ChunkMap: here only entity tracking (who sees which entity) and sending changes. */
public class ChunkMap {
    final ServerLevel level;
    public int viewDistance = 10;
    private final Int2ObjectMap<TrackedEntity> entityMap = new Int2ObjectLinkedOpenHashMap<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    protected void addEntity(Entity entity) {
        // A second add of the same id is ignored here, while Minecraft's ChunkMap throws; an added
        // player is also not matched against tracked entities until the next tick.
        if (entityMap.containsKey(entity.getId())) return;
        EntityType<?> type = entity.getType();
        int range = type.clientTrackingRange() * 16;
        if (range == 0) return;
        entityMap.put(entity.getId(), new TrackedEntity(entity, range, type.updateInterval(), true));
    }

    protected void removeEntity(Entity entity) {
        TrackedEntity t = entityMap.remove(entity.getId());
        if (t != null) {
            for (ServerPlayer p : t.seenBy) t.serverEntity.removePairing(p);
            t.seenBy.clear();
        }
        if (entity instanceof ServerPlayer player) {
            for (TrackedEntity other : entityMap.values()) {
                if (other.seenBy.remove(player)) other.serverEntity.removePairing(player);
            }
        }
    }

    protected void tick() {
        for (TrackedEntity t : entityMap.values()) {
            for (ServerPlayer p : level.players()) t.updatePlayer(p);
            t.serverEntity.sendChanges();
        }
    }

    public TrackedEntity getTracked(Entity entity) { return entityMap.get(entity.getId()); }

    boolean isChunkTracked(ServerPlayer player, int chunkX, int chunkZ) {
        // Uses a square of viewDistance chunks around the player; Minecraft asks the player's
        // chunk tracking view, which is round and skips chunks not yet sent.
        return player.chunkPosition().getChessboardDistance(new ChunkPos(chunkX, chunkZ)) <= viewDistance;
    }

    /** Stand-in for ChunkMap.TrackedEntity: one tracked entity and the players that see it. */
    public class TrackedEntity {
        final ServerEntity serverEntity;
        final Entity entity;
        private final int range;
        public final Set<ServerPlayer> seenBy = new HashSet<>();

        TrackedEntity(Entity entity, int range, int updateInterval, boolean trackDelta) {
            this.serverEntity = new ServerEntity(level, entity, updateInterval, trackDelta);
            this.entity = entity;
            this.range = range;
        }

        public ServerEntity serverEntity() { return serverEntity; }

        public void updatePlayer(ServerPlayer player) {
            if (player == entity) return;
            Vec3 d = player.position().subtract(entity.position());
            int radius = Math.min(getEffectiveRange(), viewDistance * 16);
            double dist2 = d.x * d.x + d.z * d.z;
            boolean visible = dist2 <= (double) radius * radius && entity.broadcastToPlayer(player);
            ChunkPos c = entity.chunkPosition();
            if (visible && isChunkTracked(player, c.x, c.z)) {
                if (seenBy.add(player)) serverEntity.addPairing(player);
            } else if (seenBy.remove(player)) {
                serverEntity.removePairing(player);
            }
        }

        private int getEffectiveRange() {
            int r = this.range;
            for (Entity p : entity.getIndirectPassengers()) {
                int pr = p.getType().clientTrackingRange() * 16;
                if (pr > r) r = pr;
            }
            return level.getServer().getScaledTrackingDistance(r);
        }
    }
}
