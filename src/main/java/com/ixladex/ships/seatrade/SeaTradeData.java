/*
 * Keeps live convoys and learned sea routes in the overworld's saved data under one name. get
 * creates the store or reads it through read, and markDirty flags it so the game calls save at its
 * next world save. Both read and save work on static state, filling and dumping SeaTrade.CONVOYS
 * and SeaRoutes, so the instance itself holds no fields. load only forces that first read. Convoy
 * tags carry the coach id, dimension and escort moorings, and routes are handed to SeaRoutes.
 */
package com.ixladex.ships.seatrade;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * Persists live convoys and learned sea routes across restarts, stored with the
 * overworld's saved data.
 */
public final class SeaTradeData extends SavedData {

    private static final String NAME = "ixladex_ships_sea_trade";

    /**
     * Every level shares the one store held by the overworld, so routes and convoys from all
     * dimensions save together. The null third factory argument applies no data fixing.
     */
    private static SeaTradeData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SeaTradeData::new, SeaTradeData::read, null),
                NAME);
    }

    static void markDirty(MinecraftServer server) {
        // A null server is ignored, so callers with no server running do nothing.
        if (server != null) get(server).setDirty();
    }

    /** Loads the saved data, creating it if absent. */
    static void load(MinecraftServer server) {
        get(server);
    }

    private static SeaTradeData read(CompoundTag tag, HolderLookup.Provider registries) {
        SeaTradeData d = new SeaTradeData();
        // Convoys without a coach or without any escorts are dropped.
        for (Tag t : tag.getList("Convoys", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            if (!c.hasUUID("Coach")) continue;
            // ResourceLocation.parse throws on a malformed dimension string, which aborts the
            // whole read.
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.getString("Dimension")));
            var convoy = new SeaTrade.Convoy(c.getUUID("Coach"), dim);
            for (Tag e : c.getList("Escorts", Tag.TAG_COMPOUND)) {
                CompoundTag et = (CompoundTag) e;
                if (!et.hasUUID("Ship")) continue;
                convoy.escorts.add(new SeaTrade.Escort(et.getUUID("Ship"),
                        new Vec3(et.getDouble("X"), et.getDouble("Y"), et.getDouble("Z")), et.getFloat("Yaw")));
            }
            // Convoys are keyed by coach id, so a coach repeated in the tag replaces the earlier
            // convoy. Entries already in CONVOYS are kept, not cleared.
            if (!convoy.escorts.isEmpty()) SeaTrade.CONVOYS.put(convoy.coach, convoy);
        }
        // SeaRoutes.load clears its table first and skips any route with fewer than two points.
        SeaRoutes.load(tag.getList("Routes", Tag.TAG_COMPOUND));
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag convoys = new ListTag();
        for (SeaTrade.Convoy cv : SeaTrade.CONVOYS.values()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("Coach", cv.coach);
            c.putString("Dimension", cv.dimension.location().toString());
            ListTag escorts = new ListTag();
            for (SeaTrade.Escort es : cv.escorts) {
                CompoundTag et = new CompoundTag();
                et.putUUID("Ship", es.ship);
                et.putDouble("X", es.moor.x);
                et.putDouble("Y", es.moor.y);
                et.putDouble("Z", es.moor.z);
                et.putFloat("Yaw", es.moorYaw);
                escorts.add(et);
            }
            c.put("Escorts", escorts);
            convoys.add(c);
        }
        tag.put("Convoys", convoys);
        tag.put("Routes", SeaRoutes.save());
        return tag;
    }
}
