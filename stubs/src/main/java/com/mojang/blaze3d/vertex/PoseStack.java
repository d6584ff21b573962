package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.PoseStack. */
public class PoseStack {
}
