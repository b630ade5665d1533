/*
 * Holds byte, chunk, size and frame limits for preview PNG and GIF media, plus a header check that
 * recognizes GIF data.
 */
package com.alvemex.preview;

/** Size limits and format checks for preview media. */
public final class PreviewMedia {
    public static final int PNG_LIMIT = 330_000, GIF_LIMIT = 1_080_000, CHUNK = 22_000, MAX_GIF_W = 640,
            MAX_GIF_H = 512, MAX_FRAMES = 20, MAX_GIF_PIXELS = 4_000_000;

    private PreviewMedia() {}

    /** GIF87a/89a header detection. */
    public static boolean gif(byte[] bytes) {
        // Needs 13 bytes, the 6-byte signature plus the 7-byte logical screen descriptor, before
        // matching GIF87a or GIF89a.
        return bytes != null && bytes.length >= 13 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F'
                && bytes[3] == '8' && (bytes[4] == '9' || bytes[4] == '7') && bytes[5] == 'a';
    }
}
