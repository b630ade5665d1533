// Stand-in for Minecraft's GsonHelper: typed JSON member getters that fail like vanilla, enough for alvemex.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private static JsonElement need(JsonObject o, String name, String what) {
        if (!o.has(name)) throw new JsonSyntaxException("Missing " + name + ", expected to find a " + what);
        return o.get(name);
    }
    public static String m_13906_(JsonObject o, String name) {
        JsonElement e = need(o, name, "string");
        // Minecraft's GsonHelper ends these type-error messages with a short description such as
        // "an object" or "a number", while this stub appends the element's full JSON text.
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + name + " to be a string, was " + e);
        return e.getAsString();
    }
    public static int m_13927_(JsonObject o, String name) {
        JsonElement e = need(o, name, "Int");
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be a Int, was " + e);
        return e.getAsInt();
    }
    public static int m_13824_(JsonObject o, String name, int fallback) { return o.has(name) ? m_13927_(o, name) : fallback; }
    public static float m_13915_(JsonObject o, String name) {
        JsonElement e = need(o, name, "Float");
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be a Float, was " + e);
        return e.getAsFloat();
    }
    public static float m_13820_(JsonObject o, String name, float fallback) { return o.has(name) ? m_13915_(o, name) : fallback; }
    public static JsonObject m_13930_(JsonObject o, String name) {
        JsonElement e = need(o, name, "JsonObject");
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
        return e.getAsJsonObject();
    }
    public static JsonArray m_13933_(JsonObject o, String name) {
        JsonElement e = need(o, name, "JsonArray");
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + e);
        return e.getAsJsonArray();
    }
}
