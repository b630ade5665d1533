/*
 * Turns encoded image bytes into a Clip: equal-sized ARGB pixel arrays, each with its own delay.
 * decode picks an ImageIO reader and rejects oversized or frameless input. For a GIF it replays
 * each frame onto a full-screen canvas at its offset and applies the disposal method between
 * frames. frame crops and scales each composited canvas and masks face corners. Clip.at then picks
 * the frame for a clock time.
 */
package com.alvemex.client;

import com.alvemex.preview.PreviewMedia;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/** Decodes Discord avatars, decorations, emoji and GIFs (PNG, JPEG, GIF frames with delays) into scaled ARGB frames. */
final class DiscordFrames {
    private DiscordFrames() {}

    /** Frames of one image; {@code delays} are in milliseconds. */
    record Clip(int w, int h, List<int[]> argb, int[] delays) {
        /** The frame to show at this time, looping over the frames by their delays. */
        int at(long millis) {
            long total = 0;
            for (int delay : delays) total += delay;
            // A still image, or delays that add up to zero, always shows frame 0.
            if (argb.size() < 2 || total <= 0) return 0;
            long t = Math.floorMod(millis, total);
            // floorMod keeps t in [0, total) even for negative clocks, and each delay is
            // subtracted until t goes negative. With delays {100, 100}, millis 250 gives t = 50,
            // which stops at frame 0. millis 100 gives t = 100, which reaches 0 after frame 0 and
            // ends on frame 1.
            for (int i = 0; i < delays.length; i++) if ((t -= delays[i]) < 0) return i;
            return delays.length - 1;
        }

        /**
         * Four bytes per ARGB pixel over all frames; the 4L literal keeps the product in long, so
         * two 8x8 frames give 512.
         */
        long bytes() { return 4L * w * h * argb.size(); }
    }

    /** Decodes at most PreviewMedia.MAX_FRAMES frames, scaled to fit maxSide; a face is cropped to the centre square with rounded corners. */
    static Clip decode(byte[] data, int maxSide, boolean face) throws IOException {
        // The stream is closed by try-with-resources. A null stream is reported with the same
        // unknown-format error as a stream no reader accepts.
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) throw new IOException("formato de imagem desconhecido");
            ImageReader reader = readers.next();
            try {
                // With seekForwardOnly false, read(i) and getImageMetadata(i) can be called for
                // each index in turn.
                reader.setInput(in, false);
                int width = reader.getWidth(0), height = reader.getHeight(0);
                boolean gif = "gif".equalsIgnoreCase(reader.getFormatName());
                // GIF frames sit at offsets inside a logical screen, so the screen's size, when
                // present, replaces the first frame's size for the canvas and the limits.
                if (gif) {
                    IIOMetadataNode screen = node(reader.getStreamMetadata(), "LogicalScreenDescriptor");
                    if (screen != null) { width = number(screen, "logicalScreenWidth", width); height = number(screen, "logicalScreenHeight", height); }
                }
                if (width < 1 || height < 1 || (long) width * height > PreviewMedia.MAX_GIF_PIXELS) throw new IOException("imagem grande demais");
                // For a face the centre square is cut out: 64x32 gives side 32, cropX 16, cropY 0.
                int side = Math.min(width, height), cropX = face ? (width - side) / 2 : 0, cropY = face ? (height - side) / 2 : 0;
                int cropW = face ? side : width, cropH = face ? side : height;
                // Scale never exceeds 1, so images are only shrunk, and a maxSide below 1 counts
                // as 1. For example, 64x32 with maxSide 16 gives scale 0.25 and a 16x8 clip.
                double scale = Math.min(1.0, (double) Math.max(1, maxSide) / Math.max(cropW, cropH));
                int w = Math.max(1, (int) Math.round(cropW * scale)), h = Math.max(1, (int) Math.round(cropH * scale));
                List<int[]> frames = new ArrayList<>(); List<Integer> delays = new ArrayList<>();
                BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                // The loop stops at MAX_FRAMES for a GIF and after one frame otherwise. It also
                // stops when the frames so far, this one included, would exceed MAX_GIF_PIXELS
                // output pixels in total.
                for (int i = 0; i < (gif ? PreviewMedia.MAX_FRAMES : 1) && (long) w * h * (i + 1) <= PreviewMedia.MAX_GIF_PIXELS; i++) {
                    BufferedImage image;
                    // Reading past the last frame throws IndexOutOfBoundsException, which ends the
                    // loop as a normal finish.
                    try { image = reader.read(i); } catch (IndexOutOfBoundsException end) { break; }
                    int left = 0, top = 0, delay = gif ? 20 : 0; String dispose = "none";
                    if (gif) {
                        IIOMetadata meta = reader.getImageMetadata(i);
                        IIOMetadataNode place = node(meta, "ImageDescriptor"), control = node(meta, "GraphicControlExtension");
                        if (place != null) { left = number(place, "imageLeftPosition", 0); top = number(place, "imageTopPosition", 0); }
                        // delayTime is in hundredths of a second, clamped to 2..179 and turned
                        // into ms: 0 becomes 20 ms, 10 becomes 100 ms, and 500 becomes 1790 ms.
                        if (control != null) { delay = Math.max(2, Math.min(179, number(control, "delayTime", 0))) * 10; dispose = control.getAttribute("disposalMethod"); }
                    }
                    // The snapshot is taken before drawing because restoreToPrevious must return
                    // the canvas as it was before this frame.
                    BufferedImage previous = "restoreToPrevious".equals(dispose) ? copy(canvas) : null;
                    Graphics2D paint = canvas.createGraphics();
                    // Drawing composites over the canvas, so transparent parts of this frame keep
                    // the earlier frames' pixels.
                    paint.drawImage(image, left, top, null);
                    paint.dispose();
                    frames.add(frame(canvas, cropX, cropY, cropW, cropH, w, h, face));
                    delays.add(delay);
                    // Disposal runs after the frame is captured, so it only changes what the next
                    // frame is drawn over. restoreToBackgroundColor clears just this frame's
                    // rectangle to transparent, and any other method leaves the canvas as drawn.
                    if (previous != null) canvas = previous;
                    else if ("restoreToBackgroundColor".equals(dispose)) {
                        Graphics2D clear = canvas.createGraphics();
                        clear.setComposite(AlphaComposite.Clear);
                        clear.fillRect(left, top, image.getWidth(), image.getHeight());
                        clear.dispose();
                    }
                }
                if (frames.isEmpty()) throw new IOException("imagem sem quadros");
                // frames and delays were appended together, so the two line up by index, and
                // List.copyOf makes the frame list unmodifiable.
                return new Clip(w, h, List.copyOf(frames), delays.stream().mapToInt(Integer::intValue).toArray());
            } finally {
                reader.dispose();
            }
        }
    }

    private static int[] frame(BufferedImage canvas, int x, int y, int cw, int ch, int w, int h, boolean face) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D paint = out.createGraphics();
        paint.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        paint.drawImage(canvas, 0, 0, w, h, x, y, x + cw, y + ch, null);
        paint.dispose();
        int[] pixels = out.getRGB(0, 0, w, h, null, 0, w);
        if (face) {
            // The same rounded square as the chat's face placeholder: corners of a fifth of the side.
            double r = Math.max(1, w / 5.0);
            for (int py = 0; py < h; py++) for (int px = 0; px < w; px++) {
                // dx and dy are how far the pixel centre lies outside the rectangle inset by r,
                // and pixels outside the corner circle become transparent. For w = 16, r = 3.2:
                // pixel (0,0) has dx = dy = 2.7, and 14.58 > 10.24, so it is cleared. Pixel (1,1)
                // gives 5.78, so it stays.
                double dx = Math.max(0, Math.max(r - px - .5, px + .5 - (w - r))), dy = Math.max(0, Math.max(r - py - .5, py + .5 - (h - r)));
                if (dx * dx + dy * dy > r * r) pixels[py * w + px] = 0;
            }
        }
        return pixels;
    }

    /**
     * Separate ARGB copy used as the restoreToPrevious snapshot, since the canvas itself is drawn
     * on in place.
     */
    private static BufferedImage copy(BufferedImage image) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D paint = copy.createGraphics();
        paint.drawImage(image, 0, 0, null);
        paint.dispose();
        return copy;
    }

    private static IIOMetadataNode node(IIOMetadata meta, String name) {
        if (meta == null) return null;
        // Only the direct children of the native-format root are searched; the first child with
        // the given name wins, otherwise the result is null.
        Node tree = meta.getAsTree(meta.getNativeMetadataFormatName());
        for (Node child = tree.getFirstChild(); child != null; child = child.getNextSibling())
            if (name.equals(child.getNodeName())) return (IIOMetadataNode) child;
        return null;
    }

    private static int number(IIOMetadataNode node, String attribute, int fallback) {
        try { return Integer.parseInt(node.getAttribute(attribute)); } catch (NumberFormatException e) { return fallback; }
    }
}
