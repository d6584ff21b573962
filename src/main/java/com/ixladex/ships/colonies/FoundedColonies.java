/*
 * Keeps a per-player set of colony keys in world saved data, so a paid-for colony can be
 * recognised later. get loads or creates the one instance held in the overworld's storage. load
 * and save convert between the map and an NBT compound of UUID-keyed string lists, and add marks
 * the data dirty only when a key is new, so the next save writes it back.
 */
package com.ixladex.ships.colonies;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Which colonies each player founded and paid for, by player UUID.
 *
 * Stored on the overworld's data storage.
 */
public final class FoundedColonies extends SavedData {
    /**
     * Storage name the data is saved under; records already saved under another name would not be
     * found.
     */
    private static final String NAME = "ixladex_founded_colonies";

    /**
     * Sets keep insertion order and are created on demand by add, so a player with no entry has no
     * recorded colonies.
     */
    private final Map<UUID, Set<String>> founded = new HashMap<>();

    public static FoundedColonies get(MinecraftServer server) {
        // computeIfAbsent returns the cached instance, loads it from storage, or builds an empty
        // one, so all callers on a server share one object.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(FoundedColonies::new, FoundedColonies::load), NAME);
    }

    private static FoundedColonies load(CompoundTag tag, HolderLookup.Provider registries) {
        FoundedColonies data = new FoundedColonies();
        CompoundTag players = tag.getCompound("players");
        for (String key : players.getAllKeys()) {
            // A key that is not a valid UUID throws IllegalArgumentException, and only that
            // player's entry is skipped, not the whole load.
            try {
                UUID player = UUID.fromString(key);
                ListTag list = players.getList(key, Tag.TAG_STRING);
                Set<String> set = new LinkedHashSet<>();
                for (int i = 0; i < list.size(); i++) set.add(list.getString(i));
                data.founded.put(player, set);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag players = new CompoundTag();
        // Each player becomes one key of the players compound, holding their colony keys as a list
        // of strings, the same shape load reads back.
        founded.forEach((player, set) -> {
            ListTag list = new ListTag();
            for (String colony : set) list.add(StringTag.valueOf(colony));
            players.put(player.toString(), list);
        });
        tag.put("players", players);
        return tag;
    }

    /** Dimension-aware, because colony IDs can repeat across dimensions. */
    public static String key(String dimension, int colonyId) {
        // For example, key("minecraft:overworld", 3) gives "minecraft:overworld|3".
        return dimension + "|" + colonyId;
    }

    public boolean contains(UUID player, String colonyKey) {
        Set<String> set = founded.get(player);
        return set != null && set.contains(colonyKey);
    }

    public void add(UUID player, String colonyKey) {
        // setDirty runs only when the set actually grew; adding a key that is already there leaves
        // the data unchanged and clean.
        if (founded.computeIfAbsent(player, p -> new LinkedHashSet<>()).add(colonyKey)) setDirty();
    }

}
