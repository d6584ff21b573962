package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder bytes) {
        return new BufferSource(bytes);
    }

    /** One finished vertex as a buffer source records it. */
    final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = 0xFFFFFFFF, overlay, light;
    }

    /**
     * Collects vertices per render type; {@code endBatch} draws a type's vertices and, in a
     * recording source (the frame's), keeps them in {@link #drawn} until {@link #clearDrawn()}.
     */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder bytes;
        private final boolean record;
        private final Map<RenderType, List<Vertex>> building = new LinkedHashMap<>();
        private final Map<RenderType, List<Vertex>> drawn = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder bytes) {
            this(bytes, false);
        }

        protected BufferSource(ByteBufferBuilder bytes, boolean record) {
            this.bytes = bytes;
            this.record = record;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new Recorder(building.computeIfAbsent(type, k -> new ArrayList<>()));
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(building.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            List<Vertex> list = building.remove(type);
            if (list != null && !list.isEmpty()) {
                type.draw(list);
                if (record) drawn.computeIfAbsent(type, k -> new ArrayList<>()).addAll(list);
            }
        }

        /** Vertices of ended batches per render type, in drawing order. */
        public Map<RenderType, List<Vertex>> drawn() { return drawn; }

        public void clearDrawn() { drawn.clear(); }
    }

    /** Writes each vertex into a list, starting a new one at every {@code addVertex(x, y, z)}. */
    final class Recorder implements VertexConsumer {
        private final List<Vertex> out;
        private Vertex current;

        Recorder(List<Vertex> out) {
            this.out = out;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            current = new Vertex();
            current.x = x;
            current.y = y;
            current.z = z;
            out.add(current);
            return this;
        }

        private Vertex cur() {
            if (current == null) addVertex(0, 0, 0);
            return current;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            cur().color = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            cur().u = u;
            cur().v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int packedOverlay) {
            cur().overlay = packedOverlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            cur().light = packedLight;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            cur().nx = x;
            cur().ny = y;
            cur().nz = z;
            return this;
        }
    }
}
