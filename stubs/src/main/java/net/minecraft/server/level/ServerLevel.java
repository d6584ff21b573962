package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** Stand-in for Minecraft's ServerLevel: a server dimension with its players, tracking and saved data. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(dataFolder, HolderLookup.Provider.EMPTY);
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

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        tickEntities();
        chunkSource.tick();
    }

    public void save() { dataStorage.save(); }
}
