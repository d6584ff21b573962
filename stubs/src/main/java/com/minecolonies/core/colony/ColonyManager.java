package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.permissions.IPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for MineColonies' colony manager: an in-memory list of colonies, ids counted per dimension. */
public final class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();

    private final List<IColony> colonies = new ArrayList<>();

    @Override
    public synchronized List<IColony> getAllColonies() {
        return new ArrayList<>(colonies);
    }

    @Override
    public synchronized IColony getIColonyByOwner(Level w, Player owner) {
        if (w == null || owner == null) return null;
        UUID id = owner.getUUID();
        for (IColony colony : colonies) {
            if (colony.getDimension().equals(w.dimension()) && id.equals(colony.getPermissions().getOwner())) {
                return colony;
            }
        }
        return null;
    }

    @Override
    public synchronized IColony createColony(ServerLevel w, BlockPos pos, Player player, String colonyName, String pack) {
        int next = 1;
        for (IColony colony : colonies) {
            if (colony.getDimension().equals(w.dimension())) next = Math.max(next, colony.getID() + 1);
        }
        Colony colony = new Colony(next, w.dimension(), pos, colonyName, pack, player.getUUID());
        colonies.add(colony);
        return colony;
    }

    @Override
    public synchronized void deleteColony(IColony colony) {
        colonies.remove(colony);
    }

    /** Forget every colony (a new server). */
    public synchronized void clear() {
        colonies.clear();
    }

    /** One colony. */
    public static final class Colony implements IColony {
        private final int id;
        private final ResourceKey<Level> dimension;
        private final BlockPos center;
        private final String name;
        private final String pack;
        private final Permissions permissions;

        Colony(int id, ResourceKey<Level> dimension, BlockPos center, String name, String pack, UUID owner) {
            this.id = id;
            this.dimension = dimension;
            this.center = center;
            this.name = name;
            this.pack = pack;
            this.permissions = new Permissions(owner);
        }

        @Override public int getID() { return id; }
        @Override public ResourceKey<Level> getDimension() { return dimension; }
        @Override public IPermissions getPermissions() { return permissions; }
        @Override public String getName() { return name; }
        @Override public BlockPos getCenter() { return center; }

        public String getStructurePack() { return pack; }
    }

    /** A colony's owner. */
    public static final class Permissions implements IPermissions {
        private volatile UUID owner;

        Permissions(UUID owner) {
            this.owner = owner;
        }

        @Override public UUID getOwner() { return owner; }
        @Override public void setOwner(UUID owner) { this.owner = owner; }
    }
}
