/*
 * Adds a draggable button beside JEI's ingredient search box on container screens, which sets a
 * page scale between JeiPageScaleState.MIN and MAX. Forge screen events drive it. A left click on
 * the button starts a drag, and each drag event turns horizontal mouse movement into a new scale
 * that is stored and passed to JeiClientConfigBridge at once. Releasing the button, or closing the
 * screen, saves the scale to disk. The static drag fields are shared by these handlers, so a press
 * must come before any drag or release update. The button position is recomputed on every render
 * and click from the search widget found by reflection, with a fixed fallback when that widget
 * cannot be found.
 */
package com.alvemex.client;

import java.lang.reflect.Field;

import mezz.jei.api.runtime.IIngredientListOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JeiPageScaleControl {
    /**
     * Side of the square button in GUI pixels, used both for drawing and for hit testing.
     */
    private static final int BUTTON = 20;
    private static final ResourceLocation BUTTON_NORMAL = new ResourceLocation("alvemex", "textures/gui/jei/button_enabled.png");
    private static final ResourceLocation BUTTON_HOVER = new ResourceLocation("alvemex", "textures/gui/jei/button_highlight.png");
    private static final ResourceLocation BUTTON_DRAGGING = new ResourceLocation("alvemex", "textures/gui/jei/button_pressed_highlight.png");
    private static final ResourceLocation BUTTON_ICON = new ResourceLocation("alvemex", "textures/gui/jei/page_scale_arrow.png");
    private static final int ICON = 8;
    /**
     * Horizontal pixels of drag that cover the whole MIN to MAX range.
     */
    private static final float DRAG_RANGE = 220.0F;
    /**
     * Set by a left press on the button and cleared on release or screen close; the drag-start
     * fields below mean something only while it is true.
     */
    private static boolean dragging;
    private static double dragStartMouseX;
    private static float dragStartValue;
    /**
     * Reflective handle on the overlay's search widget, cached after the first successful lookup
     * and cleared when reading it fails.
     */
    private static Field searchField;

    private JeiPageScaleControl() {}

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        if (!isJeiContainer(event)) return;
        // Layout is recomputed every frame, so the button tracks the search box after a resize.
        ControlRect r = layout(event.getScreen().f_96543_, event.getScreen().f_96544_);
        int mx = event.getMouseX();
        int my = event.getMouseY();
        boolean overButton = inside(mx, my, r.buttonX, r.buttonY, BUTTON, BUTTON);
        GuiGraphics g = event.getGuiGraphics();
        Minecraft mc = Minecraft.m_91087_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, 0.0F, 2000.0F);
        // While dragging, the button is drawn centred on the cursor's x (mx - 10) but keeps its
        // layout y; the hover test above still uses the layout position.
        int drawButtonX = dragging ? mx - BUTTON / 2 : r.buttonX;
        int drawButtonY = r.buttonY;
        // Dragging takes priority over hover, and hover over the normal texture.
        ResourceLocation buttonTexture = dragging ? BUTTON_DRAGGING : overButton ? BUTTON_HOVER : BUTTON_NORMAL;
        g.m_280163_(buttonTexture, drawButtonX, drawButtonY, 0.0F, 0.0F, BUTTON, BUTTON, BUTTON, BUTTON);
        // (20 - 8) / 2 = 6, so the icon sits 6 pixels in from the button's left and top edges.
        int iconX = drawButtonX + (BUTTON - ICON) / 2;
        int iconY = drawButtonY + (BUTTON - ICON) / 2;
        g.m_280163_(BUTTON_ICON, iconX, iconY, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
        if (dragging) {
            // The label shows the live scale as a whole percentage, for example 0.45 becomes
            // "45%", centred on the cursor and 19 pixels above it.
            String text = Math.round(JeiPageScaleState.get() * 100.0F) + "%";
            int tw = mc.f_91062_.m_92895_(text);
            int tx = mx - tw / 2;
            int ty = my - 19;
            int pad = 3;
            g.m_280509_(tx - pad, ty - 2, tx + tw + pad, ty + mc.f_91062_.f_92710_ + 2, 0xE51B1720);
            g.m_280637_(tx - pad, ty - 2, tw + pad * 2, mc.f_91062_.f_92710_ + 4, 0xFF8D7299);
            g.m_280056_(mc.f_91062_, text, tx, ty, 0xFFFFFFFF, false);
        }
        g.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void mousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only the left button (0) starts a drag, and only on screens where the control is drawn.
        if (event.getButton() != 0 || !isJeiContainer(event)) return;
        ControlRect r = layout(event.getScreen().f_96543_, event.getScreen().f_96544_);
        double mx = event.getMouseX();
        double my = event.getMouseY();
        if (inside(mx, my, r.buttonX, r.buttonY, BUTTON, BUTTON)) {
            dragging = true;
            dragStartMouseX = mx;
            dragStartValue = JeiPageScaleState.get();
            // Cancelling keeps the click from reaching the container screen underneath.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void mouseDragged(ScreenEvent.MouseDragged.Pre event) {
        // Drag events are consumed only while a drag that began on the button is in progress.
        if (!dragging || !isJeiContainer(event)) return;
        setFromDrag(event.getMouseX());
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void mouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        // Release is not checked against the screen type, so any drag in progress ends here.
        if (!dragging) return;
        setFromDrag(event.getMouseX());
        dragging = false;
        // The scale is written to disk only once the drag ends, after the release x is applied one
        // last time.
        JeiPageScaleState.save();
        JeiClientConfigBridge.apply(JeiPageScaleState.get());
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void screenClosed(ScreenEvent.Closing event) {
        // Closing mid-drag saves the value already applied, then drops the drag.
        if (dragging) JeiPageScaleState.save();
        dragging = false;
    }

    private static boolean isJeiContainer(ScreenEvent event) {
        // CheckoutScreen is rejected before the container check, so it never gets the control.
        if (event.getScreen() instanceof CheckoutScreen) return false;
        return JeiPageScaleState.installed()
                && AlveMexJeiPlugin.runtime() != null
                && event.getScreen() instanceof AbstractContainerScreen<?>;
    }

    private static void setFromDrag(double mouseX) {
        // Moving right lowers the scale and moving left raises it. From a start of 1.0, moving 110
        // px right gives delta 0.5 and 1.0 - 0.5 * 0.55 = 0.725; moving 220 px right reaches MIN,
        // 0.45.
        float delta = (float) ((mouseX - dragStartMouseX) / DRAG_RANGE);
        float value = dragStartValue - delta * (JeiPageScaleState.MAX - JeiPageScaleState.MIN);
        value = Math.max(JeiPageScaleState.MIN, Math.min(JeiPageScaleState.MAX, value));
        JeiPageScaleState.set(value);
        // The bridge receives the clamped value directly, not the raw drag result.
        JeiClientConfigBridge.apply(value);
    }

    private static ControlRect layout(int sw, int sh) {
        AbstractWidget search = findSearchWidget();
        int bx;
        int by;
        if (search != null) {
            // The button sits flush left of a box that starts 4 px left of the widget; its top is
            // (height - 8) / 2 above the widget's y, and its left edge never goes below 4.
            int searchBackgroundX = search.m_252754_() - 4;
            int searchBackgroundY = search.m_252907_() - (search.m_93694_() - 8) / 2;
            bx = Math.max(4, searchBackgroundX - BUTTON);
            by = searchBackgroundY;
        } else {
            // Without the widget, the search width is a quarter of the screen width clamped to
            // 120..244. For sw = 960 this gives 240, searchX = 960 - 43 - 240 = 677 and bx = 655;
            // sh = 540 gives by = 514.
            int searchW = Math.max(120, Math.min(244, sw / 4));
            int searchX = sw - 43 - searchW;
            bx = Math.max(4, searchX - BUTTON - 2);
            by = sh - BUTTON - 6;
        }
        return new ControlRect(bx, by);
    }

    private static AbstractWidget findSearchWidget() {
        IIngredientListOverlay overlay;
        try {
            overlay = AlveMexJeiPlugin.runtime().getIngredientListOverlay();
        } catch (RuntimeException e) {
            return null;
        }
        try {
            if (searchField == null) {
                // Walks from the overlay's class up through its superclasses. Each class is
                // checked first for a field named searchField, then for a widget-typed field whose
                // type name contains TextField or EditBox; the walk stops at the first match.
                for (Class<?> type = overlay.getClass(); type != null && searchField == null; type = type.getSuperclass()) {
                    try {
                        searchField = type.getDeclaredField("searchField");
                    } catch (NoSuchFieldException ignored) {
                        for (Field f : type.getDeclaredFields()) {
                            if (AbstractWidget.class.isAssignableFrom(f.getType())
                                    && (f.getType().getSimpleName().contains("TextField")
                                    || f.getType().getSimpleName().contains("EditBox"))) {
                                searchField = f;
                                break;
                            }
                        }
                    }
                }
                if (searchField != null) searchField.setAccessible(true);
            }
            // A failed lookup is not cached, so the search runs again on the next call.
            if (searchField == null) return null;
            Object o = searchField.get(overlay);
            // A null value or a non-widget value yields null, which also selects the fallback
            // layout.
            return o instanceof AbstractWidget w ? w : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Clearing the cache makes the next call search from scratch.
            searchField = null;
            return null;
        }
    }

    private static boolean inside(double x, double y, int rx, int ry, int rw, int rh) {
        // Right and bottom edges are exclusive, so a 20 px button covers x from rx to rx + 19.
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }

    private record ControlRect(int buttonX, int buttonY) {}
}
