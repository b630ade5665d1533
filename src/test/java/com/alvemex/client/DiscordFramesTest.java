/*
 * Runs DiscordFrames.decode on a PNG, on a two-frame GIF written in memory and on junk bytes. It
 * checks scaled size, pixel values, face squaring, per-frame delays, the frame Clip.at chooses and
 * the byte estimate.
 */
package com.alvemex.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

class DiscordFramesTest {
    private static BufferedImage image(int w, int h, int rgb) {
        // TYPE_INT_RGB has no alpha, so every pixel is opaque.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, rgb);
        return image;
    }

    /**
     * Writes the frames as a GIF sequence. Each frame's native metadata gets a
     * GraphicControlExtension with disposal none and a delay of delayCs hundredths of a second.
     */
    private static byte[] gif(int delayCs, BufferedImage... frames) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (BufferedImage frame : frames) {
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", Integer.toString(delayCs));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                // The added extension takes effect only once the edited tree is set back on the
                // metadata.
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    @Test
    void decodesPngScaledToMaxSide() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image(64, 32, 0xFF0000), "png", png);
        // 64x32 with maxSide 16 scales by 0.25 to 16x8, and the opaque red source reads back as
        // ARGB 0xFFFF0000.
        DiscordFrames.Clip clip = DiscordFrames.decode(png.toByteArray(), 16, false);
        assertEquals(16, clip.w());
        assertEquals(8, clip.h());
        assertEquals(1, clip.argb().size());
        assertEquals(0xFFFF0000, clip.argb().get(0)[0]);
        // A single frame always maps to 0.
        assertEquals(0, clip.at(12345));
        DiscordFrames.Clip face = DiscordFrames.decode(png.toByteArray(), 16, true);
        // As a face the 32x32 centre square is used, so width equals height.
        assertEquals(face.w(), face.h());
    }

    @Test
    void gifFramesStepByTheirDelays() throws IOException {
        DiscordFrames.Clip clip = DiscordFrames.decode(gif(10, image(8, 8, 0x0000FF), image(8, 8, 0x00FF00)), 8, false);
        assertEquals(2, clip.argb().size());
        // 10 hundredths of a second become 100 ms per frame.
        assertArrayEquals(new int[] {100, 100}, clip.delays());
        assertEquals(0, clip.at(0));
        assertEquals(0, clip.at(99));
        assertEquals(1, clip.at(100));
        // At 200 ms the 200 ms loop wraps back to frame 0.
        assertEquals(0, clip.at(200));
        // Two 8x8 frames at 4 bytes per pixel: 512.
        assertEquals(4L * 8 * 8 * 2, clip.bytes());
    }

    @Test
    void unreadableBytesThrow() {
        // Three bytes match no image reader.
        assertThrows(IOException.class, () -> DiscordFrames.decode(new byte[] {1, 2, 3}, 16, false));
    }
}
