package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Stand-in for Minecraft's ServerLevel: a server dimension with its players, tracking and saved data.
 * Its entities (not players) are saved with it to entities.dat beside data/ and loaded back by the host.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final Path entitiesFile;
    /** True while loadEntities adds saved entities (their join event says loaded from disk). */
    public boolean loadingFromDisk;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(dataFolder, HolderLookup.Provider.EMPTY);
        this.entitiesFile = dataFolder.resolveSibling("entities.dat");
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() { return players; }

    @Override
    public GameRules getGameRules() { return server.getGameRules(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    @Override
    protected void onEntityAdded(Entity e) {
        if (e instanceof ServerPlayer p) players.add(p);
        chunkSource.chunkMap.addEntity(e);
    }

    @Override
    public void onEntityRemoved(Entity e) {
        if (getEntity(e.getId()) != e) return;
        if (e instanceof ServerPlayer p) players.remove(p);
        chunkSource.chunkMap.removeEntity(e);
        super.onEntityRemoved(e);
    }

    /**
     * hasTimeLeft is ignored here, unlike Minecraft, which uses it to limit a tick's chunk work;
     * this tick only advances time, ticks entities and expires tickets.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        tickEntities();
        chunkSource.tick();
    }

    /**
     * All entities go into one compressed entities.dat file, unlike Minecraft, which stores them
     * per chunk in region files.
     */
    public void save() {
        dataStorage.save();
        ListTag list = new ListTag();
        for (Entity e : getAllEntities()) {
            CompoundTag tag = e.isPassenger() ? null : saveTree(e);
            if (tag != null) list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        try {
            NbtIo.writeCompressed(root, entitiesFile);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** An entity with its type id and its passengers, or null for players and unregistered types. */
    private static CompoundTag saveTree(Entity e) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        if (id == null || e instanceof Player || e.isRemoved()) return null;
        CompoundTag tag = e.saveWithoutId(new CompoundTag());
        tag.putString("id", id.toString());
        ListTag riders = new ListTag();
        for (Entity p : e.getPassengers()) {
            CompoundTag t = saveTree(p);
            if (t != null) riders.add(t);
        }
        if (!riders.isEmpty()) tag.put("Passengers", riders);
        return tag;
    }

    /** Adds back the entities saved by save(); those of unknown types are skipped. */
    public void loadEntities() {
        if (!Files.exists(entitiesFile)) return;
        try {
            ListTag list = NbtIo.readCompressed(entitiesFile).getList("Entities", Tag.TAG_COMPOUND);
            loadingFromDisk = true;
            for (int i = 0; i < list.size(); i++) {
                Entity root = loadTree(list.getCompound(i), null);
                if (root == null) continue;
                List<Entity> all = new ArrayList<>(List.of(root));
                all.addAll(root.getIndirectPassengers());
                for (Entity e : all) {
                    if (!addFreshEntity(e)) {
                        e.stopRiding();
                        e.ejectPassengers();
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } finally {
            loadingFromDisk = false;
        }
    }

    private Entity loadTree(CompoundTag tag, Entity vehicle) {
        Entity e = EntityType.loadEntity(tag, this);
        if (e == null) return null;
        if (vehicle != null) e.startRiding(vehicle, true);
        ListTag riders = tag.getList("Passengers", Tag.TAG_COMPOUND);
        for (int i = 0; i < riders.size(); i++) loadTree(riders.getCompound(i), e);
        return e;
    }
}
