package net.neoforged.fml.loading;

/** Stand-in for net.neoforged.fml.loading.LoadingModList. */
public class LoadingModList {
}
