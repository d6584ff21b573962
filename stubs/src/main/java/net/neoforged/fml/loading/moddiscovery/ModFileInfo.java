package net.neoforged.fml.loading.moddiscovery;

/** Stand-in for net.neoforged.fml.loading.moddiscovery.ModFileInfo. */
public class ModFileInfo {
}
