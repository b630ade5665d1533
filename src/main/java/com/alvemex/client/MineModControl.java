/*
 * Holds feature flags and fusion prices in one Settings record that is swapped as a whole, so
 * allows and fusionPrice each see one consistent set. A valid control message replaces it, and
 * reset restores the defaults.
 */
package com.alvemex.client;

import java.text.NumberFormat;
import java.util.Locale;

public final class MineModControl {
    private static final String PREFIX = "[ALVEMEX_MOD_CONTROL_V1]|";
    /**
     * Each flag is one bit. The default mask 127 sets all seven, while a mask of 96 would enable
     * only TOTEM and SKIN_POWERS.
     */
    static final int SKIN_FUSION = 1, BOOK_FUSION = 2, PASSIVE = 4, TITLES = 8, PREMIUM = 16, TOTEM = 32, SKIN_POWERS = 64;
    private record Settings(int mask, double skin, double book) {}
    private static final Settings DEFAULT = new Settings(127, 20_000.0, 4_000.0);
    private static volatile Settings values = DEFAULT;
    private MineModControl() {}

    static boolean allows(int bit) { return (values.mask & bit) != 0; }
    static void reset() { values = DEFAULT; }
    static String fusionPrice(boolean book) {
        Settings current = values;
        return NumberFormat.getNumberInstance(new Locale("pt", "BR")).format(book ? current.book : current.skin) + " SafiraCoins";
    }

    public static boolean acceptMessage(String message) {
        if (message == null || !message.startsWith(PREFIX)) return false;
        if (message.length() > 120) return true;
        String[] fields = message.substring(PREFIX.length()).split("\\|", -1);
        if (fields.length != 3) return true;
        try {
            int mask = Integer.parseInt(fields[0]);
            double skin = Double.parseDouble(fields[1]), book = Double.parseDouble(fields[2]);
            // An out-of-range mask, a negative or non-finite price, or a parse failure leaves the
            // current settings unchanged, yet the message is still consumed.
            if (mask >= 0 && mask <= 127 && Double.isFinite(skin) && Double.isFinite(book) && skin >= 0 && book >= 0) values = new Settings(mask, skin, book);
        } catch (NumberFormatException ignored) {}
        return true;
    }
}
