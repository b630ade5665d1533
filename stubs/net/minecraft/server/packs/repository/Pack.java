// Stand-in for Minecraft's Pack: a resource/data pack entry with its metadata (read from pack.mcmeta), enough for alvemex.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public class Pack {
    private final String id;
    private final Component title;
    private final boolean required, fixedPosition;
    private final ResourcesSupplier resources;
    private final Info info;
    private final PackType type;
    private final Position position;
    private final PackSource source;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, Info info, PackType type, Position position, boolean fixedPosition, PackSource source) {
        this.id = id; this.title = title; this.required = required; this.resources = resources; this.info = info;
        this.type = type; this.position = position; this.fixedPosition = fixedPosition; this.source = source;
    }

    public static Pack m_245512_(String id, Component title, boolean required, ResourcesSupplier resources, Info info, PackType type,
                                 Position position, boolean fixedPosition, PackSource source) {
        return new Pack(id, title, required, resources, info, type, position, fixedPosition, source);
    }

    public static Info m_246334_(String id, ResourcesSupplier resources) {
        try (PackResources pack = resources.m_247679_(id)) {
            IoSupplier<InputStream> meta = pack.m_8017_("pack.mcmeta");
            if (meta == null) return null;
            try (InputStream in = meta.get()) {
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack");
                JsonElement d = o.get("description");
                // A missing description becomes an empty component here, whereas the game rejects
                // such metadata and gives no info.
                Component description = d == null ? Component.m_237119_() : d.isJsonPrimitive() ? Component.m_237113_(d.getAsString()) : Component.Serializer.m_130701_(d.toString());
                return new Info(description, o.get("pack_format").getAsInt());
            }
        } catch (Exception e) {
            // Any failure gives null silently; the game logs a warning before returning null.
            return null;
        }
    }

    public String m_10446_() { return id; }
    public Component m_10429_() { return title; }
    public PackResources m_10445_() { return resources.m_247679_(id); }
    public boolean m_10449_() { return required; }
    public boolean m_10450_() { return fixedPosition; }
    public Position m_10451_() { return position; }
    @Override public String toString() { return "Pack[" + id + ", " + type + ", " + position + (required ? ", required" : "") + "]"; }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources m_247679_(String id);
    }

    public record Info(Component f_244327_, int f_244422_) {}

    public enum Position { TOP, BOTTOM }
}
