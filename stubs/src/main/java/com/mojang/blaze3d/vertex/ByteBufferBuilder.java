package com.mojang.blaze3d.vertex;

/**
 * Stand-in for Mojang's ByteBufferBuilder: the memory behind a buffer source. The stand-in
 * buffer source records vertices as objects, so only the capacity is kept.
 */
public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public void close() {
    }
}
