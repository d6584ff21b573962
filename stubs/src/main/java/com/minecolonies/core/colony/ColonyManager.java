/*
 * Every lookup scans one list and matches the dimension by reference equality of the level key.
 * createColony gives one more than the highest id already in that dimension: ids 1 and 3 give 4,
 * and an empty dimension gives 1. unload swaps in empty data, so calls between server stop and
 * start see no colonies, and a change of owner in Permissions marks whatever data is current as
 * dirty.
 */
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.permissions.IPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stand-in for MineColonies' colony manager: colonies with an owner, a dimension, an id (counted per
 * dimension) and a centre, kept in the overworld's saved data from server start to stop.
 */
public final class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();
    /** How near (blocks) a new town hall may be to another colony's centre. */
    public static final int MIN_DISTANCE = 160;

    private Data data = new Data();

    public synchronized void load(MinecraftServer server) {
        data = server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load), "minecolonies");
    }

    public synchronized void unload() {
        data = new Data();
    }

    @Override
    public synchronized List<IColony> getAllColonies() {
        return new ArrayList<>(data.colonies);
    }

    @Override
    public synchronized IColony getIColonyByOwner(Level w, Player owner) {
        for (Colony colony : data.colonies) {
            if (colony.dimension == w.dimension() && owner.getUUID().equals(colony.permissions.owner)) return colony;
        }
        return null;
    }

    /** The colony of this level whose centre is nearer than MIN_DISTANCE to pos, or null. */
    public synchronized IColony colonyNear(Level w, BlockPos pos) {
        for (Colony colony : data.colonies) {
            if (colony.dimension == w.dimension() && colony.center.distSqr(pos) < MIN_DISTANCE * MIN_DISTANCE) return colony;
        }
        return null;
    }

    @Override
    public synchronized IColony createColony(ServerLevel w, BlockPos pos, Player player, String colonyName, String pack) {
        int next = 1;
        for (Colony colony : data.colonies) {
            if (colony.dimension == w.dimension()) next = Math.max(next, colony.id + 1);
        }
        Colony colony = new Colony(next, w.dimension(), pos, colonyName, player.getUUID());
        data.colonies.add(colony);
        data.setDirty();
        return colony;
    }

    /** The colonies as saved data. */
    static final class Data extends SavedData {
        final List<Colony> colonies = new ArrayList<>();

        static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            Data data = new Data();
            ListTag list = tag.getList("colonies", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.getCompound(i);
                data.colonies.add(new Colony(c.getInt("id"),
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.getString("dimension"))),
                        BlockPos.of(c.getLong("center")), c.getString("name"), c.hasUUID("owner") ? c.getUUID("owner") : null));
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Colony colony : colonies) {
                CompoundTag c = new CompoundTag();
                c.putInt("id", colony.id);
                c.putString("dimension", colony.dimension.location().toString());
                c.putLong("center", colony.center.asLong());
                c.putString("name", colony.name);
                if (colony.permissions.owner != null) c.putUUID("owner", colony.permissions.owner);
                list.add(c);
            }
            tag.put("colonies", list);
            return tag;
        }
    }

    /** One colony. */
    public static final class Colony implements IColony {
        private final int id;
        private final ResourceKey<Level> dimension;
        private final BlockPos center;
        private final String name;
        private final Permissions permissions;

        Colony(int id, ResourceKey<Level> dimension, BlockPos center, String name, UUID owner) {
            this.id = id;
            this.dimension = dimension;
            this.center = center;
            this.name = name;
            this.permissions = new Permissions(owner);
        }

        @Override public int getID() { return id; }
        @Override public ResourceKey<Level> getDimension() { return dimension; }
        @Override public IPermissions getPermissions() { return permissions; }
        @Override public String getName() { return name; }
    }

    /** A colony's owner; a change of owner (a colony taken over) is saved. */
    public static final class Permissions implements IPermissions {
        private volatile UUID owner;

        Permissions(UUID owner) {
            this.owner = owner;
        }

        @Override public UUID getOwner() { return owner; }

        @Override
        public void setOwner(UUID owner) {
            this.owner = owner;
            INSTANCE.data.setDirty();
        }
    }
}
