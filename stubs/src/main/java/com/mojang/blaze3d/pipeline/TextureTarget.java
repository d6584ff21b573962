package com.mojang.blaze3d.pipeline;

/** Stand-in for com.mojang.blaze3d.pipeline.TextureTarget. */
public class TextureTarget {
}
