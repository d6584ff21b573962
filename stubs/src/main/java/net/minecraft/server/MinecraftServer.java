package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's MinecraftServer: levels (the overworld made at once), players, game rules,
 * commands and the tick. The world's saved data lives under worldDir/data (overworld) and
 * worldDir/<namespace>/<path>/data (others). The host fires the tick and lifecycle events around it.
 */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean running = true;
    public int entityBroadcastRangePercentage = 100;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        createLevel(Level.OVERWORLD);
    }

    public ServerLevel createLevel(ResourceKey<Level> key) {
        // Minecraft keeps the nether in DIM-1, the end in DIM1 and other dimensions under a
        // dimensions folder before namespace and path; this stub uses namespace and path directly
        // under the world folder.
        Path dir = key == Level.OVERWORLD ? worldDir : worldDir.resolve(key.location().getNamespace()).resolve(key.location().getPath());
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k, dir.resolve("data")));
    }

    public Path getWorldPath() { return worldDir; }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }

    public int getScaledTrackingDistance(int range) { return range * entityBroadcastRangePercentage / 100; }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
    }

    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.save();
    }

    public void stopServer() {
        saveEverything();
        running = false;
    }

    @Override
    public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }
}
