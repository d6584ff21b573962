package com.mojang.blaze3d.vertex;

/** Stand-in for com.mojang.blaze3d.vertex.ByteBufferBuilder. */
public class ByteBufferBuilder {
}
