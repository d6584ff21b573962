package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The client example: the mods on a small world with a few mobs at different distances, frames
 * rendered in a loop, and client commands (e.g. {@code ixladex_lod stats}) read from standard input
 * until {@code quit} or its end. The game folder is the agent's ({@code standin.gameDir}), as in NeoForge.
 */
public final class ClientMain {
    private static final String EOF = "\0eof";

    private ClientMain() {}

    public static void main(String[] args) throws InterruptedException {
        ClientHost host = ClientHost.start(FMLPaths.GAMEDIR.get());
        // Zombies eastwards in front of the player: near, sprite, figure and out of range.
        for (double x : new double[] {10, 30, 60, 80, 120, 200, 300}) {
            host.spawn(ClientHost.ZOMBIE, x, 64, x / 10, 90);
        }
        host.spawn(ClientHost.SKELETON, 70, 64, -6, 90);
        host.spawn(ClientHost.ARMOR_STAND, 50, 64, 4, 0);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // treated as the end of input
            }
            lines.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Client running with " + ModLoader.mods().keySet() + "; type client commands, 'quit' to leave.");
        for (int frame = 0; ; frame++) {
            host.frame();
            host.tick(1);
            String line = frame < 10 ? null : lines.poll();
            if (line == null) {
                Thread.sleep(20);
            } else if (line.equals(EOF) || line.trim().equals("quit")) {
                break;
            } else if (!line.isBlank()) {
                host.command(line.trim());
            }
        }
        host.logout();
        System.out.println("Logged out after rendering.");
        System.exit(0);
    }
}
