/*
 * Remembers two x/y pairs, labelled token and processor, in static fields shared by every caller
 * in the process.
 */
package com.alvemex.content;

public final class MachineWindowState {

    /**
     * Integer.MIN_VALUE in an x field means nothing is stored yet; the has methods test only x.
     */
    private static int tokenX = Integer.MIN_VALUE;
    private static int tokenY = Integer.MIN_VALUE;
    private static int processorX = Integer.MIN_VALUE;
    private static int processorY = Integer.MIN_VALUE;

    private MachineWindowState() {
    }

    public static boolean hasToken() {
        return tokenX != Integer.MIN_VALUE;
    }

    public static int tokenX() {
        return tokenX;
    }

    public static int tokenY() {
        return tokenY;
    }

    public static void token(int x, int y) {
        tokenX = x;
        tokenY = y;
    }

    public static boolean hasProcessor() {
        return processorX != Integer.MIN_VALUE;
    }

    public static int processorX() {
        return processorX;
    }

    public static int processorY() {
        return processorY;
    }

    public static void processor(int x, int y) {
        processorX = x;
        processorY = y;
    }
}
