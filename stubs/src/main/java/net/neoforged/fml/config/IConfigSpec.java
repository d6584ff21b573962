package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

/** Stand-in for FML's IConfigSpec: what a config spec offers the loader (standin.ConfigFiles). */
public interface IConfigSpec {
    /** Puts defaults in place of missing or invalid entries and writes the comments; returns how many were fixed. */
    int correct(CommentedConfig data);

    /** Takes {@code data} as the live values (null: not loaded). */
    void acceptConfig(CommentedConfig data);

    boolean isEmpty();
}
