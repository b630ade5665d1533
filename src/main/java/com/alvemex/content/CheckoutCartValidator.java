/*
 * Checks BUY and SELL payloads and returns a message for the player, or null when valid; any other
 * action passes unchecked. A BUY payload is SAFIRA or STAR, a space, then the cart, and STAR adds
 * two digit fields after colons. The cart is URL-safe Base64 of at most ten comma-separated
 * id:quantity pairs.
 */
package com.alvemex.content;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

public final class CheckoutCartValidator {
    public static final int MAX_DISTINCT_PRODUCTS = 10;

    private CheckoutCartValidator() {}

    public static String error(String action, String payload) {
        if (!"BUY".equals(action) && !"SELL".equals(action)) return null;
        if (payload == null || payload.length() > 1_400) return "Dados da compra inválidos.";
        String encoded = payload;
        if ("BUY".equals(action)) {
            int separator = payload.indexOf(' ');
            // Needs at least one character on each side of the first space; e.g. "SAFIRA abc"
            // splits at index 6 into SAFIRA and abc, while " abc" and "SAFIRA " are rejected.
            if (separator < 1 || separator == payload.length() - 1) return "Escolha a moeda da compra.";
            String currency = payload.substring(0, separator);
            if (!"SAFIRA".equals(currency) && !"STAR".equals(currency)) return "Moeda inválida.";
            encoded = payload.substring(separator + 1);
            if ("STAR".equals(currency)) {
                // Limit -1 keeps empty fields, so "x:1:" gives three parts and fails the digit
                // check on its empty last part.
                String[] quote = encoded.split(":", -1);
                if (quote.length != 3 || !quote[1].matches("[0-9]{1,10}")
                        || !quote[2].matches("[0-9]{1,15}"))
                    return "Atualize a cotação em StarCoins antes de confirmar.";
                encoded = quote[0];
            }
        }
        if (encoded.isEmpty() || encoded.length() > 1_350 || !encoded.matches("[A-Za-z0-9_-]+"))
            return "Carrinho inválido.";
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(encoded);
            if (bytes.length == 0 || bytes.length > 1_024) return "Carrinho inválido.";
            String[] entries = new String(bytes, StandardCharsets.UTF_8).split(",", -1);
            if (entries.length > MAX_DISTINCT_PRODUCTS)
                return "O limite do carrinho é de " + MAX_DISTINCT_PRODUCTS + " produtos diferentes.";
            Set<Long> seen = new HashSet<>();
            for (String entry : entries) {
                String[] parts = entry.split(":", -1);
                if (parts.length != 2) return "Carrinho inválido.";
                // Text that is not numeric or overflows makes these parses throw
                // NumberFormatException, a subclass of IllegalArgumentException, as does bad
                // Base64 in the decoder; all of these reach the catch below.
                long id = Long.parseLong(parts[0]);
                int quantity = Integer.parseInt(parts[1]);
                // seen.add returns false for a repeated id, so "5:1,5:2" is rejected as a
                // duplicate product.
                if (id <= 0 || quantity <= 0 || quantity > 9_999 || !seen.add(id))
                    return "Carrinho contém quantidade ou produto inválido.";
            }
            return null;
        } catch (IllegalArgumentException exception) {
            return "Não foi possível validar os itens do carrinho.";
        }
    }
}
