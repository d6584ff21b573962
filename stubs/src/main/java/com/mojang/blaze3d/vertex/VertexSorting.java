package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.Comparator;

import org.joml.Vector3f;

/** Stand-in for Mojang's VertexSorting: orders primitives (by their centres) farthest first. */
public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(Vector3f::lengthSquared);
    VertexSorting ORTHOGRAPHIC_Z = byDistance(v -> -v.z);

    /** Indices of the centres, in drawing order. */
    int[] sort(Vector3f[] centres);

    interface DistanceFunction {
        float apply(Vector3f centre);
    }

    static VertexSorting byDistance(DistanceFunction f) {
        return centres -> {
            Integer[] idx = new Integer[centres.length];
            for (int i = 0; i < idx.length; i++) idx[i] = i;
            Arrays.sort(idx, Comparator.comparingDouble((Integer i) -> f.apply(centres[i])).reversed());
            return Arrays.stream(idx).mapToInt(Integer::intValue).toArray();
        };
    }
}
