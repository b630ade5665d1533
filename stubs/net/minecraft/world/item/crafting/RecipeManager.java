// Stand-in for Minecraft's RecipeManager: the loaded recipes grouped by type, enough for alvemex.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> recipes = new LinkedHashMap<>();

    public RecipeManager() {}

    public void m_44024_(Iterable<Recipe<?>> all) {
        recipes.clear();
        // Repeated ids in one type overwrite silently; the game throws IllegalStateException.
        for (Recipe<?> r : all) recipes.computeIfAbsent(r.m_6671_(), t -> new LinkedHashMap<>()).put(r.m_6423_(), r);
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<T> m_44013_(RecipeType<T> type) {
        return new ArrayList<>((Collection<T>) (Collection<?>) recipes.getOrDefault(type, Map.of()).values());
    }

}
