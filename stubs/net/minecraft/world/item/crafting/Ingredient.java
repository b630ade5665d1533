// Stand-in for Minecraft's Ingredient: item or item-tag alternatives from JSON (tags read from data/<ns>/tags/items on the classpath), tested and sent over the network, enough for alvemex.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of(), List.of());
    private final List<ItemStack> stacks;
    private final List<String> tags;
    private ItemStack[] items;

    private Ingredient(List<ItemStack> stacks, List<String> tags) { this.stacks = stacks; this.tags = tags; }

    public static Ingredient m_43927_(ItemStack... stacks) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack s : stacks) if (!s.m_41619_()) list.add(s);
        return list.isEmpty() ? f_43901_ : new Ingredient(list, List.of());
    }

    public ItemStack[] m_43908_() {
        if (items == null) {
            List<ItemStack> out = new ArrayList<>(stacks);
            // Tags are resolved here on the first call by reading tag JSON straight off the
            // classpath; the game resolves them from tags loaded with data packs.
            for (String tag : tags) for (Item item : tagItems(tag, new LinkedHashSet<>())) out.add(new ItemStack(item));
            items = out.toArray(new ItemStack[0]);
        }
        return items;
    }

    public boolean m_43947_() { return stacks.isEmpty() && tags.isEmpty(); }

    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (ItemStack s : m_43908_()) if (s.m_41720_() == stack.m_41720_()) return true;
        return false;
    }

    public void m_43923_(FriendlyByteBuf buf) {
        ItemStack[] all = m_43908_();
        buf.m_130130_(all.length);
        for (ItemStack s : all) buf.m_130055_(s);
    }
    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        ItemStack[] all = new ItemStack[n];
        for (int i = 0; i < n; i++) all[i] = buf.m_130267_();
        // Rebuilding through the stack factory drops empty stacks and gives the shared empty
        // ingredient when all are empty; the real reader keeps every stack it reads.
        return m_43927_(all);
    }

    public static Ingredient m_43917_(JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        List<ItemStack> stacks = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        if (json.isJsonObject()) value(json.getAsJsonObject(), stacks, tags);
        else if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.size() == 0) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            for (JsonElement e : array) {
                if (!e.isJsonObject()) throw new JsonSyntaxException("Expected item to be object, was " + e);
                value(e.getAsJsonObject(), stacks, tags);
            }
        } else throw new JsonSyntaxException("Expected item to be object or array of objects");
        return new Ingredient(stacks, tags);
    }

    private static void value(JsonObject o, List<ItemStack> stacks, List<String> tags) {
        if (o.has("item") && o.has("tag")) throw new com.google.gson.JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (o.has("item")) {
            String id = o.get("item").getAsString();
            Item item = BuiltInRegistries.f_257033_.m_7804_(new ResourceLocation(id)) ? BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)) : null;
            // Air is reported with the unknown-item message here, while the real parser rejects it
            // with a separate invalid-item error.
            if (item == null || item == Items.f_41852_) throw new JsonSyntaxException("Unknown item '" + id + "'");
            stacks.add(new ItemStack(item));
        } else if (o.has("tag")) tags.add(new ResourceLocation(o.get("tag").getAsString()).toString());
        else throw new com.google.gson.JsonParseException("An ingredient entry needs either a tag or an item");
    }

    private static Set<Item> tagItems(String tag, Set<String> seen) {
        Set<Item> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        int colon = tag.indexOf(':');
        String path = "data/" + tag.substring(0, colon) + "/tags/items/" + tag.substring(colon + 1) + ".json";
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : Ingredient.class.getClassLoader();
            for (URL url : Collections.list(cl.getResources(path))) {
                JsonObject file;
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) { file = JsonParser.parseReader(r).getAsJsonObject(); }
                if (file.has("replace") && file.get("replace").getAsBoolean()) out.clear();
                if (!file.has("values")) continue;
                for (JsonElement v : file.getAsJsonArray("values")) {
                    String id = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                    if (id.startsWith("#")) { out.addAll(tagItems(new ResourceLocation(id.substring(1)).toString(), seen)); continue; }
                    ResourceLocation rl = new ResourceLocation(id);
                    // Unknown ids and missing nested tags are skipped silently, whereas the game
                    // fails to load a tag with a missing required entry.
                    if (BuiltInRegistries.f_257033_.m_7804_(rl)) out.add(BuiltInRegistries.f_257033_.m_7745_(rl));
                }
            }
        } catch (java.io.IOException e) {
            throw new JsonSyntaxException("Cannot read item tag " + tag + ": " + e);
        }
        return out;
    }
}
