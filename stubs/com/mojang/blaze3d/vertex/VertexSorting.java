// Stand-in for Minecraft's VertexSorting: how quads are ordered before upload, enough for alvemex.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276450_ = () -> "DISTANCE_TO_ORIGIN";
    VertexSorting f_276633_ = () -> "ORTHOGRAPHIC_Z";

    String name();
}
