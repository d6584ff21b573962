package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The stand-in host's server: does what NeoForge and a dedicated server do around the mods. It loads
 * the mods and the lang files, runs a MinecraftServer on gameDir/world, fires the NeoForge server,
 * tick, level and entity events, registers the commands and runs console commands as an operator.
 * The levels' entities are saved on stop and loaded back at the next start of the same world.
 */
public final class ServerHost {
    public final Path gameDir;
    public final MinecraftServer server;
    /** Every line the console printed, in order. */
    public final List<String> console = Collections.synchronizedList(new ArrayList<>());
    private final CommandSourceStack consoleSource;
    private boolean stopped;

    private ServerHost(Path gameDir) {
        this.gameDir = gameDir;
        ModLoader.load(Dist.DEDICATED_SERVER, gameDir);
        loadLanguage();
        Level.joinListener = (e, l) -> !NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, l,
                l instanceof ServerLevel s && s.loadingFromDisk)).isCanceled();
        Level.leaveListener = (e, l) -> NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, l));
        server = new MinecraftServer(gameDir.resolve("world"));
        CommandSource out = message -> {
            String line = message.getString();
            console.add(line);
            System.out.println(line);
        };
        consoleSource = new CommandSourceStack(out, Vec3.ZERO, server.overworld(), 4, "Server", server, null);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        for (ServerLevel level : server.getAllLevels()) level.loadEntities();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Loads the mods (once per JVM) and starts a server on gameDir/world. */
    public static ServerHost start(Path gameDir) {
        return new ServerHost(gameDir);
    }

    /** Runs n server ticks, each between ServerTickEvent.Pre and Post. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            server.tickServer(() -> true);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    /** Runs a command line as the console (operator) and returns what it printed. */
    public List<String> command(String line) {
        int before = console.size();
        server.getCommands().performPrefixedCommand(consoleSource, line);
        return new ArrayList<>(console.subList(before, console.size()));
    }

    /** A player logs in to the overworld at the given position. */
    public ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        player.setPos(x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Stops the server as a dedicated server does: stopping, save, unload, stopped. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stopServer();
        for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** Reads every assets/<namespace>/lang/en_us.json on the classpath into the Language. */
    static void loadLanguage() {
        Map<String, String> entries = new HashMap<>();
        try {
            for (URL url : Collections.list(ServerHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                for (String mod : ModLoader.mods().keySet()) {
                    URL lang = new URL(url, "../assets/" + mod + "/lang/en_us.json");
                    try (Reader r = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = new JsonParser().parse(r).getAsJsonObject();
                        json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                    } catch (java.io.IOException absent) {
                        // this mod has no lang file beside that mods.toml
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Language.inject(new Language(entries));
    }
}
