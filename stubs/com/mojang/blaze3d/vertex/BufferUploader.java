// Stand-in for Minecraft's BufferUploader: records each drawn buffer's vertex count, enough for alvemex.
package com.mojang.blaze3d.vertex;

import standin.Trace;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        if (buffer.released()) throw new IllegalStateException("Buffer already released");
        Trace.add("draw", "buffer " + buffer.describe());
        buffer.m_231200_();
    }
}
