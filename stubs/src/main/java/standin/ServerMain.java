package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The dedicated-server example (stands in for a dedicated server's launcher and console): starts the
 * host on the agent's game folder ({@code standin.gameDir}, whose config/ the mixin plugins read at
 * premain, as in NeoForge) whose world is a sea over a stone bottom,
 * ticks it at 20 TPS, and runs the commands typed on standard input there until
 * {@code stop} (or the end of input) between ticks, printing their feedback.
 */
public final class ServerMain {
    private static final int SEA_LEVEL = 63;

    private ServerMain() {}

    public static void main(String[] args) {
        Path gameDir = FMLPaths.GAMEDIR.get();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isBlank()) input.add(line.trim());
                }
            } catch (java.io.IOException e) {
                System.err.println("Console input failed: " + e);
            }
            input.add("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        System.out.println("Starting the server on " + gameDir.toAbsolutePath().normalize().resolve("world"));
        ServerHost host = ServerHost.start(gameDir);
        for (ServerLevel level : host.server.getAllLevels()) {
            level.terrain = p -> p.getY() < SEA_LEVEL - 20 ? Blocks.STONE.defaultBlockState()
                    : p.getY() < SEA_LEVEL ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        System.out.println("Done! Type a command, or stop");
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = input.poll()) != null; ) {
                if (line.equals("stop")) {
                    System.out.println("Stopping the server");
                    host.stop();
                    System.out.println("Saved the world in " + host.server.getWorldPath());
                    System.out.println("Server stopped");
                    return;
                }
                host.command(line);
            }
            host.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    input.add("stop");
                }
            } else {
                next = System.nanoTime();
            }
        }
    }
}
