// Stand-in JEI host: finds the mod's @JeiPlugin classes, runs their registration and runtime hooks the way JEI does, and keeps what they registered.
package standin;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.config.IJeiConfigCategory;
import mezz.jei.api.runtime.config.IJeiConfigFile;
import mezz.jei.api.runtime.config.IJeiConfigManager;
import mezz.jei.api.runtime.config.IJeiConfigValue;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class JeiHost implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers, IGuiHelper, IJeiRuntime, IJeiConfigManager, IIngredientListOverlay {
    public final List<IModPlugin> plugins = new ArrayList<>();
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<Map.Entry<Class<?>, IGuiContainerHandler<?>>> containerHandlers = new ArrayList<>();
    public final Map<Class<?>, IScreenHandler<?>> screenHandlers = new LinkedHashMap<>();
    public final List<String> errors = new ArrayList<>();
    public static volatile JeiHost current;
    /**
     * A single in-memory file with four integer settings fixed here in code; JEI reads its
     * jei-client.ini from disk and it holds many more settings.
     */
    private final List<ConfigFile> configFiles = List.of(new ConfigFile("jei-client.ini", List.of(
            new ConfigCategory("IngredientList", List.of(new IntValue("MaxRows", 16, 1, 100), new IntValue("MaxColumns", 9, 4, 100))),
            new ConfigCategory("BookmarkList", List.of(new IntValue("MaxRows", 16, 1, 100), new IntValue("MaxColumns", 9, 4, 100))))));
    private boolean running;

    public static List<String> findPlugins(Path classesOrJar) throws IOException { return PluginScan.find(classesOrJar, JeiPlugin.class); }

    public JeiHost load(List<String> classNames) throws ReflectiveOperationException {
        for (Class<?> c : PluginScan.load(classNames, JeiPlugin.class)) {
            if (IModPlugin.class.isAssignableFrom(c)) plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
            else errors.add(c.getName() + " has @JeiPlugin but is not an IModPlugin");
        }
        return this;
    }

    public JeiHost loadFromClasspath() throws IOException, ReflectiveOperationException { return load(PluginScan.findOnClasspath(JeiPlugin.class)); }

    /**
     * Runs six IModPlugin hooks, each for every plugin before the next starts; JEI also calls
     * hooks this stub never does, such as registerItemSubtypes, registerRecipeTransferHandlers,
     * registerAdvanced and registerRuntime.
     */
    public void start() {
        current = this;
        for (IModPlugin p : plugins) call(p, "onConfigManagerAvailable", () -> p.onConfigManagerAvailable(this));
        for (IModPlugin p : plugins) call(p, "registerCategories", () -> p.registerCategories(this));
        for (IModPlugin p : plugins) call(p, "registerRecipes", () -> p.registerRecipes(this));
        for (IModPlugin p : plugins) call(p, "registerRecipeCatalysts", () -> p.registerRecipeCatalysts(this));
        for (IModPlugin p : plugins) call(p, "registerGuiHandlers", () -> p.registerGuiHandlers(this));
        running = true;
        for (IModPlugin p : plugins) call(p, "onRuntimeAvailable", () -> p.onRuntimeAvailable(this));
    }

    public void stop() {
        if (!running) return;
        running = false;
        for (IModPlugin p : plugins) call(p, "onRuntimeUnavailable", p::onRuntimeUnavailable);
    }

    private void call(IModPlugin p, String what, Runnable r) {
        try { r.run(); } catch (RuntimeException | LinkageError e) { errors.add(p.getClass().getName() + "." + what + ": " + e); }
    }

    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public IGuiHelper getGuiHelper() { return this; }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> c : recipeCategories) {
            if (categories.containsKey(c.getRecipeType())) throw new IllegalArgumentException("duplicate recipe category " + c.getRecipeType().getUid());
            categories.put(c.getRecipeType(), c);
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        List<Object> held = recipes.computeIfAbsent(recipeType, t -> new ArrayList<>());
        for (T r : list) if (r != null && recipeType.getRecipeClass().isInstance(r)) held.add(r);
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> t : recipeTypes) catalysts.computeIfAbsent(t, k -> new ArrayList<>()).add(ingredient.m_41777_());
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
        containerHandlers.add(Map.entry(guiClass, guiHandler));
    }

    @Override
    public <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler) { screenHandlers.put(guiClass, handler); }

    @Override
    public IDrawable createDrawableItemLike(ItemLike itemLike) {
        ItemStack stack = new ItemStack(itemLike);
        return new IDrawable() {
            @Override public void draw(GuiGraphics g, int x, int y) { g.m_280480_(stack, x, y); }
            @Override public String toString() { return ingredient(stack); }
        };
    }

    @Override public IIngredientListOverlay getIngredientListOverlay() { return this; }
    @Override public IJeiConfigManager getConfigManager() { return this; }
    @Override public Collection<IJeiConfigFile> getConfigFiles() { return List.copyOf(configFiles); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Rect2i> getExclusionAreas(Screen screen) {
        List<Rect2i> out = new ArrayList<>();
        for (Map.Entry<Class<?>, IGuiContainerHandler<?>> e : containerHandlers)
            if (e.getKey().isInstance(screen)) out.addAll(((IGuiContainerHandler) e.getValue()).getGuiExtraAreas((AbstractContainerScreen) screen));
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public IGuiProperties getGuiProperties(Screen screen) {
        for (Map.Entry<Class<?>, IScreenHandler<?>> e : screenHandlers.entrySet())
            if (e.getKey().isInstance(screen)) return ((IScreenHandler) e.getValue()).apply(screen);
        return null;
    }

    public Object configValue(String category, String name) {
        for (ConfigCategory c : configFiles.get(0).categories)
            if (c.name.equals(category)) for (IntValue v : c.values) if (v.name.equals(name)) return v.value;
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<String> layout(RecipeType<?> type, int index) {
        List<String> out = new ArrayList<>();
        IRecipeCategory category = categories.get(type);
        List<Object> list = recipes.getOrDefault(type, List.of());
        if (category == null || index < 0 || index >= list.size()) return out;
        category.setRecipe((IRecipeLayoutBuilder) (role, x, y) -> new Slot(out, role, x, y), list.get(index), new IFocusGroup() {});
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void draw(RecipeType<?> type, int index, GuiGraphics g) {
        IRecipeCategory category = categories.get(type);
        List<Object> list = recipes.getOrDefault(type, List.of());
        if (category == null || index < 0 || index >= list.size()) return;
        category.getIcon().draw(g, 0, -20);
        category.draw(list.get(index), new IRecipeSlotsView() {}, g, 0, 0);
    }

    public List<String> describe() {
        List<String> out = new ArrayList<>();
        out.add("jei: " + plugins.size() + " plugin(s)" + (running ? ", runtime available" : ""));
        for (IModPlugin p : plugins) out.add("  plugin " + p.getPluginUid() + " (" + p.getClass().getName() + ")");
        for (IRecipeCategory<?> c : categories.values()) {
            RecipeType<?> t = c.getRecipeType();
            out.add("  category " + t.getUid() + " \"" + c.getTitle().getString() + "\" " + c.getWidth() + "x" + c.getHeight()
                    + " icon=" + c.getIcon() + " recipes=" + recipes.getOrDefault(t, List.of()).size());
            List<String> cat = new ArrayList<>();
            for (ItemStack s : catalysts.getOrDefault(t, List.of())) cat.add(ingredient(s));
            out.add("    catalysts " + cat);
            for (int i = 0; i < recipes.getOrDefault(t, List.of()).size(); i++) out.add("    recipe " + i + ": " + String.join("; ", layout(t, i)));
        }
        for (RecipeType<?> t : recipes.keySet()) if (!categories.containsKey(t)) out.add("  recipes without category " + t.getUid() + ": " + recipes.get(t).size());
        for (Map.Entry<Class<?>, IGuiContainerHandler<?>> e : containerHandlers) out.add("  container handler for " + e.getKey().getSimpleName());
        for (Class<?> c : screenHandlers.keySet()) out.add("  screen handler for " + c.getSimpleName());
        for (ConfigCategory c : configFiles.get(0).categories) for (IntValue v : c.values) out.add("  config " + c.name + "." + v.name + " = " + v.value);
        for (String e : errors) out.add("  error " + e);
        return out;
    }

    static String ingredient(Object o) {
        if (o instanceof ItemStack s) return s.m_41619_() ? "empty" : s.m_41613_() + "x " + ForgeRegistries.ITEMS.getKey(s.m_41720_()) + (s.m_41783_() == null ? "" : " " + s.m_41783_());
        if (o instanceof FluidStack f) return f.isEmpty() ? "empty fluid" : f.getAmount() + " mB " + ForgeRegistries.FLUIDS.getKey(f.getFluid());
        return String.valueOf(o);
    }

    /**
     * Each overridden slot call appends text to this slot's own line in the layout list;
     * addIngredients appends one entry per element of the list.
     */
    private static final class Slot implements IRecipeSlotBuilder {
        private final List<String> out;
        private final int line;

        Slot(List<String> out, RecipeIngredientRole role, int x, int y) { this.out = out; line = out.size(); out.add(role + " (" + x + "," + y + ")"); }

        private IRecipeSlotBuilder append(String s) { out.set(line, out.get(line) + " " + s); return this; }
        @Override public IRecipeSlotBuilder addItemStack(ItemStack stack) { return append(ingredient(stack)); }
        @Override public <I> IRecipeSlotBuilder addIngredients(IIngredientType<I> type, List<I> list) { for (I i : list) append(ingredient(i)); return this; }
        @Override public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int w, int h) { return append("[tank " + capacity + " mB " + w + "x" + h + "]"); }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { return append("[output background]"); }
    }

    private record ConfigFile(String name, List<ConfigCategory> categories) implements IJeiConfigFile {
        @Override public List<? extends IJeiConfigCategory> getCategories() { return categories; }
    }

    private record ConfigCategory(String name, List<IntValue> values) implements IJeiConfigCategory {
        @Override public String getName() { return name; }
        @Override public Collection<? extends IJeiConfigValue<?>> getConfigValues() { return values; }
    }

    private static final class IntValue implements IJeiConfigValue<Integer> {
        final String name;
        final int min, max;
        int value;

        IntValue(String name, int value, int min, int max) { this.name = name; this.value = value; this.min = min; this.max = max; }

        @Override public String getName() { return name; }

        @Override
        public boolean set(Integer v) {
            if (v == null || v < min || v > max) return false;
            value = v;
            return true;
        }
    }
}
