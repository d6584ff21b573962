package com.ixladex.ships;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Runs a main in a new server-side JVM under this JVM's agent and classpath: what a restart or premain decides. */
public final class ChildJvm {
    private ChildJvm() {}

    /** The child's output; it must exit 0. Settings go before the main class, arguments after it. */
    public static String run(Class<?> main, Path game, List<String> settings, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-javaagent:")) cmd.add(arg);
        }
        cmd.addAll(List.of("-Dstandin.side=SERVER", "-Dstandin.gameDir=" + game));
        cmd.addAll(settings);
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(List.of(args));
        Process child = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(child.getInputStream().readAllBytes());
        assertEquals(0, child.waitFor(), out);
        return out;
    }
}
