/*
 * Keeps a clock that starts at class load; beginFusionFrame fixes one fusion angle per frame so
 * every fusionAngle call in that frame agrees, and the angle stays 0 until it is first called.
 */
package com.alvemex.client;

/** Shared animation clock. */
final class VisualClock {
	private static final long ORIGIN = System.nanoTime();
	/**
	 * A 14.4-second period, in nanoseconds.
	 */
	static final long FUSION_PERIOD = 14_400_000_000L;
	private static float fusionFrame;

	private VisualClock() {}

	static long elapsed() {
		return System.nanoTime() - ORIGIN;
	}

	/** Returns a bounded period fraction, stable across negative timestamps. */
	static double cycle(long value, long period) {
		// floorMod keeps the fraction in [0, 1) for negative values: -1 with period 4 gives 0.75.
		return (double) Math.floorMod(value, period) / period;
	}

	static double phase(long value, long period) {
		return cycle(value, period) * (Math.PI * 2.0);
	}

	static float fusionAngleAt(long time) {
		return (float) (360.0 * cycle(time, FUSION_PERIOD));
	}

	static void beginFusionFrame() {
		fusionFrame = fusionAngleAt(elapsed());
	}

	static float fusionAngle() {
		return fusionFrame;
	}
}
