/*
 * sendChanges only counts updates in updatesSent and sends no packets, and the pairing methods do
 * nothing, unlike Minecraft, which sends entity data to players.
 */
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's ServerEntity: what the server last sent about one tracked entity.
 * sendChanges sends position and rotation when tickCount % updateInterval == 0 and they changed.
 */
public class ServerEntity {
    private final ServerLevel level;
    private final Entity entity;
    private final int updateInterval;
    private final boolean trackDelta;
    private int tickCount;
    private Vec3 sentPos;
    private float sentYRot;
    private float sentXRot;
    public int updatesSent;

    public ServerEntity(ServerLevel level, Entity entity, int updateInterval, boolean trackDelta) {
        this.level = level;
        this.entity = entity;
        this.updateInterval = updateInterval;
        this.trackDelta = trackDelta;
        this.sentPos = entity.position();
        this.sentYRot = entity.getYRot();
        this.sentXRot = entity.getXRot();
    }

    public void sendChanges() {
        if (this.tickCount % this.updateInterval == 0) {
            Vec3 pos = entity.position();
            boolean moved = pos.distanceToSqr(sentPos) >= 7.6E-6 || tickCount % 60 == 0;
            boolean turned = Math.abs(entity.getYRot() - sentYRot) >= 1.0F || Math.abs(entity.getXRot() - sentXRot) >= 1.0F;
            if (moved || turned) {
                sentPos = pos;
                sentYRot = entity.getYRot();
                sentXRot = entity.getXRot();
                updatesSent++;
            }
        }
        tickCount++;
    }

    public void addPairing(ServerPlayer player) {}

    public void removePairing(ServerPlayer player) {}
}
