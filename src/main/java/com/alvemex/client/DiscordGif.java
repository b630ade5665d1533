/*
 * Encodes a list of frames as an endlessly looping GIF under a byte cap. write picks a scale from
 * the first frame's size and the frame count, then calls pack with up to three shrinking sizes.
 * pack builds one Palette for all frames, resamples each frame into an 8-bit indexed image and
 * streams it through a counting filter that throws TooBig once the cap is passed, which sends
 * write on to the next size. Palette groups colours into 4096 buckets; the most frequent 255 get
 * slots 1 to 255, and slot 0 stays transparent.
 */
package com.alvemex.client;

import com.alvemex.preview.PreviewMedia;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Node;

/**
 * Builds a looping, palette-indexed GIF byte stream from a few frames. The output size is capped,
 * and transparent pixels get the reserved index 0.
 */
final class DiscordGif {

	/**
	 * delay is written as the GIF delayTime after clamping to 2..179, so it is in hundredths of a
	 * second.
	 */
	record Sample(NativeImage image, int delay) {
	}

	/**
	 * Compared against the top byte of the rgba int (0 to 255).
	 */
	private static final int ALPHA = 90; // below this alpha reads as transparent

	private DiscordGif() {
	}

	/**
	 * Frames in playback order; {@code null} for fewer than 2 or more than 20 frames, without a GIF
	 * writer, or if the result won't fit the size cap even when scaled down.
	 */
	static byte[] write(List<Sample> frames) throws IOException {
		if (frames.size() < 2 || frames.size() > PreviewMedia.MAX_FRAMES) return null;
		// Only the first frame's size drives scaling; pack samples every other frame by its own
		// size, so frames of another size get stretched to fit.
		int rawWidth = frames.get(0).image().m_84982_();
		int rawHeight = frames.get(0).image().m_85084_();

		// Cap the on-screen size and the total pixel count across all frames.
		double size = Math.min(1.5, Math.min((double) PreviewMedia.MAX_GIF_W / rawWidth, (double) PreviewMedia.MAX_GIF_H / rawHeight));
		double pixelBudget = PreviewMedia.MAX_GIF_PIXELS;
		// Keeps size squared times all frames' pixels within the budget; for example 200x100 raw
		// with 10 frames is 200000 pixels, so size is at most sqrt(budget / 200000).
		size = Math.min(size, Math.sqrt(pixelBudget / (rawWidth * rawHeight * frames.size())));

		for (double factor : new double[] {1.0, 0.8, 0.62}) {
			// The 100x48 floor holds even when it exceeds the budget.
			int w = Math.max(100, (int) (rawWidth * size * factor));
			int h = Math.max(48, (int) (rawHeight * size * factor));
			try {
				// A null from pack (no GIF writer) is returned at once without trying smaller
				// sizes.
				return pack(frames, w, h);
			} catch (TooBig ignored) {
				// try a smaller size
			}
		}
		return null;
	}

	private static byte[] pack(List<Sample> frames, int width, int height) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("gif");
		if (!writers.hasNext()) return null;
		ImageWriter writer = writers.next();
		// Built from full-resolution frames, so it does not depend on the output size.
		Palette palette = Palette.from(frames);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.io.OutputStream capped = new FilterOutputStream(bytes) {
			int seen;

			@Override
			public void write(int value) throws IOException {
				if (++seen > PreviewMedia.GIF_LIMIT) throw new TooBig();
				out.write(value);
			}

			@Override
			public void write(byte[] buffer, int offset, int length) throws IOException {
				// The count is raised before the check, so a chunk that would pass the cap is
				// never forwarded.
				seen += length;
				if (seen > PreviewMedia.GIF_LIMIT) throw new TooBig();
				out.write(buffer, offset, length);
			}
		};
		try (MemoryCacheImageOutputStream output = new MemoryCacheImageOutputStream(capped)) {
			writer.setOutput(output);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < frames.size(); i++) {
				Sample frame = frames.get(i);
				// A fresh raster is all zeros, so every pixel starts as transparent slot 0.
				BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, palette.model);
				byte[] pixels = ((DataBufferByte) buffered.getRaster().getDataBuffer()).getData();
				NativeImage raw = frame.image();
				int rw = raw.m_84982_(), rh = raw.m_85084_();
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Nearest-neighbour sampling at each output pixel's centre; with rw 300
						// and width 100, x 0 reads column 1 and x 99 reads column 298.
						int rgba = raw.m_84985_((2 * x + 1) * rw / (2 * width), (2 * y + 1) * rh / (2 * height));
						// Opaque pixels become their palette entry; everything else keeps the
						// reserved slot 0, which the GIF marks as transparent.
						if (rgba >>> 24 >= ALPHA) pixels[y * width + x] = (byte) palette.lookup(rgba);
					}
				}

				ImageWriteParam parameters = writer.getDefaultWriteParam();
				IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(buffered), parameters);
				String format = meta.getNativeMetadataFormatName();
				IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree(format);
				IIOMetadataNode control = node(tree, "GraphicControlExtension");
				control.setAttribute("disposalMethod", "restoreToBackgroundColor");
				control.setAttribute("userInputFlag", "FALSE");
				control.setAttribute("transparentColorFlag", "TRUE");
				control.setAttribute("transparentColorIndex", "0");
				// A delay of 0 becomes 2 and 500 becomes 179.
				control.setAttribute("delayTime", Integer.toString(Math.max(2, Math.min(179, frame.delay()))));
				if (i == 0) {
					IIOMetadataNode looping = new IIOMetadataNode("ApplicationExtension");
					looping.setAttribute("applicationID", "NETSCAPE");
					looping.setAttribute("authenticationCode", "2.0");
					// NETSCAPE2.0 sub-block 1 with a little-endian loop count of 0, which means
					// loop forever; only the first frame carries it.
					looping.setUserObject(new byte[] { 1, 0, 0 });
					node(tree, "ApplicationExtensions").appendChild(looping);
				}
				meta.setFromTree(format, tree);
				writer.writeToSequence(new IIOImage(buffered, null, meta), parameters);
				buffered.flush();
			}
			writer.endWriteSequence();
			// Pushes cached bytes through the capped stream, so TooBig can also surface here; the
			// finally still disposes the writer.
			output.flush();
		} finally {
			writer.dispose();
		}
		return bytes.toByteArray();
	}

	/**
	 * Returns the named child of tree, appending an empty one if absent so attributes can always
	 * be set.
	 */
	private static IIOMetadataNode node(IIOMetadataNode tree, String name) {
		for (Node child = tree.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (name.equals(child.getNodeName())) return (IIOMetadataNode) child;
		}
		IIOMetadataNode created = new IIOMetadataNode(name);
		tree.appendChild(created);
		return created;
	}

	/**
	 * An IOException subtype so the stream's write methods can throw it; write catches only this,
	 * and other IOExceptions propagate.
	 */
	private static final class TooBig extends IOException {
	}

	/** A 256-entry palette (slot 0 reserved transparent) built from colours actually used. */
	private static final class Palette {
		final byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		/**
		 * Maps a bucket to its slot; 0 means not yet resolved, and lookup fills it in.
		 */
		final int[] map = new int[4096];
		final IndexColorModel model;
		final int used;

		static Palette from(List<Sample> frames) {
			int[] counts = new int[4096];
			long[] sumR = new long[4096], sumG = new long[4096], sumB = new long[4096];
			for (Sample frame : frames) {
				NativeImage image = frame.image();
				// Every second row and column is sampled to cut the cost of counting.
				for (int y = 0; y < image.m_85084_(); y += 2) {
					for (int x = 0; x < image.m_84982_(); x += 2) {
						int rgba = image.m_84985_(x, y);
						if (rgba >>> 24 < ALPHA) continue;
						int key = bucket(rgba);
						counts[key]++;
						sumR[key] += rgba & 255;
						sumG[key] += rgba >>> 8 & 255;
						sumB[key] += rgba >>> 16 & 255;
					}
				}
			}
			List<Integer> occupied = new ArrayList<>();
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] > 0) occupied.add(i);
			}
			// Most frequent buckets first, so truncation to 255 keeps the commonest colours.
			occupied.sort(Comparator.comparingInt((Integer key) -> counts[key]).reversed());
			return new Palette(counts, sumR, sumG, sumB, occupied);
		}

		Palette(int[] counts, long[] sumR, long[] sumG, long[] sumB, List<Integer> occupied) {
			used = Math.min(255, occupied.size());
			for (int i = 0; i < used; i++) {
				int key = occupied.get(i);
				int slot = i + 1;
				// Each slot gets the average colour of the pixels counted in its bucket.
				r[slot] = (byte) (sumR[key] / counts[key]);
				g[slot] = (byte) (sumG[key] / counts[key]);
				b[slot] = (byte) (sumB[key] / counts[key]);
				map[key] = slot;
			}
			// The final argument makes index 0 transparent; unused slots stay black.
			model = new IndexColorModel(8, 256, r, g, b, 0);
		}

		int lookup(int rgba) {
			int key = bucket(rgba);
			int found = map[key];
			if (found != 0) return found;
			int pr = rgba & 255, pg = rgba >>> 8 & 255, pb = rgba >>> 16 & 255;
			int best = 1, bestD = Integer.MAX_VALUE;
			for (int i = 1; i <= used; i++) {
				int dr = pr - (r[i] & 255), dg = pg - (g[i] & 255), db = pb - (b[i] & 255);
				// Weighted squared distance that favours green; the largest value, 9 times 255
				// squared, fits in an int.
				int d = 3 * dr * dr + 4 * dg * dg + 2 * db * db;
				if (d < bestD) {
					bestD = d;
					best = i;
				}
			}
			// Caching the nearest slot means later pixels in the same bucket skip the search.
			return map[key] = best;
		}
	}

	private static int bucket(int rgba) {
		// Keeps the top 4 bits of each of the low three bytes; R 0xAB, G 0xCD, B 0xEF gives key
		// 0xECA.
		return (rgba >>> 12 & 0xF00) | (rgba >>> 8 & 0xF0) | (rgba >>> 4 & 0xF);
	}
}
