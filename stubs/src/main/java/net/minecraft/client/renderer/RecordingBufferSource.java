// Stand-in for Minecraft's MultiBufferSource.BufferSource: records every vertex per RenderType so a run can see what was drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Records vertices instead of drawing them: each getBuffer call hands out a recorder appending to
 * one list per render type, so repeated calls for an equal type share a list.
 */
public class RecordingBufferSource implements MultiBufferSource {
    public final Map<RenderType, List<Vertex>> vertices = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return new Recorder(vertices.computeIfAbsent(renderType, type -> new ArrayList<>()));
    }

    public List<Vertex> vertices(RenderType renderType) {
        return vertices.getOrDefault(renderType, List.of());
    }

    public List<Vertex> allVertices() {
        List<Vertex> all = new ArrayList<>();
        vertices.values().forEach(all::addAll);
        return all;
    }

    /** Position is after the pose; colour channels 0..255; overlay and light packed as passed. */
    public static final class Vertex {
        public float x, y, z;
        public int red = 255, green = 255, blue = 255, alpha = 255;
        public float u, v;
        public int overlay, light;
        public float normalX, normalY, normalZ;

        public int argb() {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }

        @Override
        public String toString() {
            return String.format("Vertex[%.3f, %.3f, %.3f argb=%08x light=%x overlay=%x]", x, y, z, argb(), light, overlay);
        }
    }

    private record Recorder(List<Vertex> out) implements VertexConsumer {
        private Vertex last() {
            if (out.isEmpty()) {
                throw new IllegalStateException("No vertex started");
            }
            return out.getLast();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            Vertex vertex = new Vertex();
            vertex.x = x;
            vertex.y = y;
            vertex.z = z;
            out.add(vertex);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            Vertex vertex = last();
            vertex.red = red;
            vertex.green = green;
            vertex.blue = blue;
            vertex.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last().u = u;
            last().v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            last().overlay = u & 65535 | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            last().light = u & 65535 | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            Vertex vertex = last();
            vertex.normalX = x;
            vertex.normalY = y;
            vertex.normalZ = z;
            return this;
        }
    }
}
