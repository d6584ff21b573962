package net.minecraft.client;

/** Stand-in for Minecraft's client Options: just the settings the client mod reads. */
public class Options {
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Boolean> entityShadows() { return entityShadows; }
    public OptionInstance<Integer> fov() { return fov; }
}
