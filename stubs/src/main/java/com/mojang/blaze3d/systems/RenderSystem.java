package com.mojang.blaze3d.systems;

/** Stand-in for com.mojang.blaze3d.systems.RenderSystem. */
public class RenderSystem {
}
