// Stand-in for Minecraft's Component: styled text with contents and siblings, visit/getString, and its JSON form, enough for alvemex.
package net.minecraft.network.chat;

import com.google.gson.*;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style m_7383_();
    ComponentContents m_214077_();
    List<Component> m_7360_();
    FormattedCharSequence m_7532_();

    default MutableComponent m_6879_() { return MutableComponent.m_237204_(m_214077_()); }
    default MutableComponent m_6881_() { return new MutableComponent(m_214077_(), new java.util.ArrayList<>(m_7360_()), m_7383_()); }

    @Override default <T> Optional<T> m_5651_(ContentConsumer<T> consumer) {
        Optional<T> o = m_214077_().m_213724_(consumer);
        if (o.isPresent()) return o;
        for (Component c : m_7360_()) { o = c.m_5651_(consumer); if (o.isPresent()) return o; }
        return Optional.empty();
    }
    @Override default <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style parent) {
        Style s = m_7383_().m_131146_(parent);
        Optional<T> o = m_214077_().m_213874_(consumer, s);
        if (o.isPresent()) return o;
        for (Component c : m_7360_()) { o = c.m_7451_(consumer, s); if (o.isPresent()) return o; }
        return Optional.empty();
    }

    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); }
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); }

    class Serializer {
        public static MutableComponent m_130701_(String json) { return json == null ? null : read(JsonParser.parseString(json)); }

        static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement el : e.getAsJsonArray()) { MutableComponent c = read(el); if (out == null) out = c; else out.m_7220_(c); }
                if (out == null) throw new JsonParseException("Unexpected empty array of components");
                return out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) c = m_237113_(o.get("text").getAsString());
            else if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) args[i] = read(with.get(i));
                c = MutableComponent.m_237204_(new TranslatableContents(o.get("translate").getAsString(), o.has("fallback") ? o.get("fallback").getAsString() : null, args));
            } else throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(read(x));
            return c.m_6270_(readStyle(o));
        }
        static Style readStyle(JsonObject o) {
            Style s = Style.f_131099_;
            if (o.has("color")) s = s.m_131148_(TextColor.m_131268_(o.get("color").getAsString()));
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.m_131162_(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.m_178522_(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.m_178524_(o.get("obfuscated").getAsBoolean());
            if (o.has("insertion")) s = s.m_131138_(o.get("insertion").getAsString());
            if (o.has("font")) s = s.m_131150_(new ResourceLocation(o.get("font").getAsString()));
            if (o.has("clickEvent")) {
                JsonObject ce = o.getAsJsonObject("clickEvent");
                ClickEvent.Action a = ClickEvent.Action.m_130645_(ce.get("action").getAsString());
                // Minecraft also drops click actions that are not allowed from a server, such as
                // open_file, which this stub keeps.
                if (a != null) s = s.m_131142_(new ClickEvent(a, ce.get("value").getAsString()));
            }
            if (o.has("hoverEvent")) {
                JsonObject he = o.getAsJsonObject("hoverEvent");
                JsonElement v = he.has("contents") ? he.get("contents") : he.get("value");
                // Only show_text is read here, so show_item and show_entity hover events, which
                // Minecraft reads, are dropped.
                if ("show_text".equals(he.get("action").getAsString()) && v != null) s = s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, read(v)));
            }
            return s;
        }
        static JsonObject write(Component c) {
            JsonObject o = new JsonObject();
            ComponentContents cc = c.m_214077_();
            if (cc instanceof TranslatableContents t) {
                // The fallback is not written here, unlike Minecraft, which writes it when it is
                // present.
                o.addProperty("translate", t.m_237508_());
                if (t.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : t.m_237523_()) with.add(a instanceof Component ac ? write(ac) : new JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            } else o.addProperty("text", cc instanceof LiteralContents l ? l.text() : "");
            Style s = c.m_7383_();
            if (s.color != null) o.addProperty("color", s.color.m_131274_());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.insertion != null) o.addProperty("insertion", s.insertion);
            if (s.font != null) o.addProperty("font", s.font.toString());
            if (s.clickEvent != null) {
                JsonObject ce = new JsonObject();
                ce.addProperty("action", s.clickEvent.m_130622_().m_130648_()); ce.addProperty("value", s.clickEvent.m_130623_());
                o.add("clickEvent", ce);
            }
            // Only show_text hover events are written here, so other hover actions are dropped,
            // while Minecraft writes each of them.
            Component hover = s.hoverEvent == null ? null : s.hoverEvent.m_130823_(HoverEvent.Action.f_130831_);
            if (hover != null) {
                JsonObject he = new JsonObject();
                he.addProperty("action", "show_text"); he.add("contents", write(hover));
                o.add("hoverEvent", he);
            }
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component x : c.m_7360_()) extra.add(write(x));
                o.add("extra", extra);
            }
            return o;
        }
    }
}
