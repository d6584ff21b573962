package net.neoforged.fml.loading;

/** Stand-in for net.neoforged.fml.loading.FMLPaths. */
public class FMLPaths {
}
