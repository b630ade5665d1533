/*
 * Draws and drives a customised chat screen: a styled input bar, an animated send button that
 * opens a small drawer, a media picker for emojis and stickers, an optional text panel, and a
 * pop-up for command errors. Each frame, m_88315_ rebuilds an AlveMexChatLayout from the two
 * screen dimensions and paints bar, buttons, input widget, suggestions, error, picker or tooltips,
 * drawer and text panel in that order, so later layers sit on top. Mouse and key overrides test
 * the same geometry in a fixed priority order and stop at the first handler that consumes the
 * event. Open panels, animation progress, drag state and the per-category media page live in
 * instance fields shared between rendering and input, and the picker's geometry is recomputed from
 * the screen size on each use rather than stored.
 */
package com.alvemex.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class AlveMexChatScreen
extends ChatScreen {
    /**
     * Texture locations for the send button icon, its hover variant, the drawer's text icon, and
     * the picker's layered images; every picker layer is a whole 276 by 219 image stretched over
     * the same picker rectangle.
     */
    private static final ResourceLocation MENU_NORMAL = new ResourceLocation("alvemex", "textures/gui/chat_menu_normal.png");
    private static final ResourceLocation MENU_HOVER = new ResourceLocation("alvemex", "textures/gui/chat_menu_hover.png");
    private static final ResourceLocation TEXT_ICON = new ResourceLocation("alvemex", "textures/gui/chat_font_premium.png");
    private static final ResourceLocation PANEL_BG = new ResourceLocation("alvemex", "textures/gui/painel-emojis-fundo.png");
    private static final ResourceLocation PANEL_SLOTS = new ResourceLocation("alvemex", "textures/gui/painel-emojis-slots.png");
    private static final ResourceLocation PANEL_FEATURED = new ResourceLocation("alvemex", "textures/gui/painel-emojis-slot-principal.png");
    private static final ResourceLocation PANEL_CLOSE = new ResourceLocation("alvemex", "textures/gui/painel-emojis-fechar.png");
    private static final ResourceLocation PANEL_CLOSE_HOVER = new ResourceLocation("alvemex", "textures/gui/painel-emojis-fechar-houver.png");
    /**
     * Seven textures the emoji button cycles through, one every 350 ms, so a full cycle takes 2450
     * ms.
     */
    private static final ResourceLocation[] EMOJI_BUTTONS = new ResourceLocation[]{new ResourceLocation("alvemex", "textures/gui/chat_emoji_easter.png"), new ResourceLocation("alvemex", "textures/gui/chat_emoji_point.png"), new ResourceLocation("alvemex", "textures/gui/chat_emoji_pray.png"), new ResourceLocation("alvemex", "textures/gui/chat_emoji_shocked.png"), new ResourceLocation("alvemex", "textures/gui/chat_emoji_what.png"), new ResourceLocation("alvemex", "textures/gui/chat_emoji_blush.png"), new ResourceLocation("alvemex", "textures/gui/chat_emoji_clown.png")};
    /**
     * Suggestions object fetched through AlveMexChatReflection in m_7856_; may be null, and render
     * and scroll both check it before use.
     */
    private CommandSuggestions cachedSuggestions;
    /**
     * Text last checked by validateCurrentCommand; null forces the next check to run even when the
     * text is unchanged.
     */
    private String validatedText = null;
    private Component commandError = null;
    /**
     * Hover and drawer progress values chase 0 or 1 by a fixed fraction per frame, so their
     * animation speed depends on frame rate.
     */
    private float menuHoverProgress = 0.0f;
    private boolean menuDrawerOpen = false;
    private float menuDrawerProgress = 0.0f;
    private float menuTextHoverProgress = 0.0f;
    private boolean mediaPanelOpen = false;
    private boolean textPanelOpen = false;
    /**
     * While true, a left drag moves the page through setPageFromScrollMouse; it is reset on left
     * release, on closing the picker and on switching category.
     */
    private boolean draggingMediaScroll = false;
    /**
     * Distance in pixels from the thumb top to the point where it was grabbed, so dragging keeps
     * the thumb under the same spot of the cursor.
     */
    private int mediaScrollDragOffset = 0;
    private AlveMexChatMedia.Category mediaCategory = AlveMexChatMedia.Category.EMOJIS;
    /**
     * Pages are kept per category, so toggling between emojis and stickers returns to the page
     * last shown in each.
     */
    private int emojiPage = 0;
    private int stickerPage = 0;

    /**
     * A null draft becomes an empty string before it reaches the parent.
     */
    public AlveMexChatScreen(String draft) {
        super(draft == null ? "" : draft);
    }

    /**
     * Runs the parent's version first, then takes the suggestions object through reflection and
     * positions the input widget; render, scroll and applyLayout all reuse the cached reference.
     */
    protected void m_7856_() {
        super.m_7856_();
        this.cachedSuggestions = AlveMexChatReflection.suggestions(this);
        this.applyLayout();
    }

    /**
     * Places and styles f_95573_ within the bar computed for the current size, gives it focus
     * through m_7522_, refreshes the suggestions and clears validatedText so the error state is
     * recomputed for the new layout.
     */
    private void applyLayout() {
        AlveMexChatLayout layout = AlveMexChatLayout.of(this.f_96543_, this.f_96544_);
        if (this.f_95573_ != null) {
            this.f_95573_.m_252865_(layout.inputTextX());
            this.f_95573_.m_253211_(layout.inputTextY(this.f_95573_.m_93694_()));
            this.f_95573_.m_93674_(layout.inputTextWidth());
            this.f_95573_.m_94182_(false);
            this.f_95573_.m_94202_(15923199);
            this.f_95573_.m_257771_(Component.m_237115_("alvemex.chat.placeholder"));
            this.m_7522_(this.f_95573_);
        }
        AlveMexChatReflection.refreshSuggestions(this.cachedSuggestions);
        this.validatedText = null;
    }

    /**
     * After the parent handles the new size, the layout is applied again because the bar geometry
     * depends on both dimensions.
     */
    public void m_6574_(Minecraft minecraft, int width, int height) {
        super.m_6574_(minecraft, width, height);
        this.applyLayout();
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        AlveMexChatHud.updateMouse(mouseX, mouseY);
        AlveMexChatLayout layout = AlveMexChatLayout.of(this.f_96543_, this.f_96544_);
        boolean hoveredEmoji = layout.insideEmojiButton(mouseX, mouseY);
        boolean hoveredButton = layout.insideSendButton(mouseX, mouseY);
        // Exponential approach toward 1 while hovered and 0 otherwise: starting from 0 with the
        // cursor held on the button, the value reads 0.23 after one frame and 0.4071 after two.
        this.menuHoverProgress += ((hoveredButton ? 1.0f : 0.0f) - this.menuHoverProgress) * 0.23f;
        int field = -2013265920;
        int line = 838860800;
        // The emoji button keeps its highlight fill while the picker is open, not only while
        // hovered.
        int emojiFill = hoveredEmoji || this.mediaPanelOpen ? 1429941353 : 570425344;
        int shadow = -16316661;
        graphics.m_280509_(layout.inputBoxX(), layout.inputBoxY(), layout.inputBoxX() + layout.inputBoxWidth(), layout.inputBoxY() + layout.inputBoxHeight(), field);
        graphics.m_280509_(layout.inputBoxX(), layout.inputBoxY(), layout.inputBoxX() + layout.inputBoxWidth(), layout.inputBoxY() + 1, line);
        graphics.m_280509_(layout.inputBoxX(), layout.inputBoxY() + layout.inputBoxHeight() - 1, layout.inputBoxX() + layout.inputBoxWidth(), layout.inputBoxY() + layout.inputBoxHeight(), line);
        graphics.m_280509_(layout.emojiButtonX(), layout.emojiButtonY(), layout.emojiButtonX() + layout.emojiButtonSize(), layout.emojiButtonY() + layout.emojiButtonSize(), emojiFill);
        // The separator sits halfway into the inner padding left of the text area and is inset 3
        // pixels from the bar's top and bottom.
        int separator = layout.textAreaX() - layout.inputInnerPadding() / 2;
        graphics.m_280509_(separator, layout.inputBoxY() + 3, separator + 1, layout.inputBoxY() + layout.inputBoxHeight() - 3, 939524096);
        int buttonX = layout.sendButtonX();
        int buttonY = layout.sendButtonY();
        int buttonSize = layout.sendButtonSize();
        // The border colour mixes two colours by a sine pulse (period about 3079 ms) weighted 0.78
        // plus hover progress weighted 0.22, so the mix stays within 0..1; interpolate returns
        // only 24 colour bits and the OR with -16777216 supplies the top byte.
        graphics.m_280509_(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize, -16777216 | AlveMexChatScreen.interpolate(5979298, 12225279, (float)(0.5 + 0.5 * Math.sin((double)System.currentTimeMillis() / 490.0)) * 0.78f + this.menuHoverProgress * 0.22f));
        // Filling the inside one pixel in leaves only a one-pixel ring of the pulsing colour as
        // the border.
        graphics.m_280509_(buttonX + 1, buttonY + 1, buttonX + buttonSize - 1, buttonY + buttonSize - 1, shadow);
        // Single pixel travelling clockwise along the send button border
        int edge = Math.max(1, (buttonSize - 1) * 4);
        int offset = (int)((System.currentTimeMillis() / 43L) % (long)edge);
        // Four segments of size - 1 steps each: top edge left to right, right edge downward,
        // bottom edge right to left, left edge upward; with size 20, offset 40 lies in the bottom
        // segment (38..56), giving x = buttonX + 19 - 2 = buttonX + 17 and y = buttonY + 19.
        int pixelX = offset < buttonSize - 1 ? buttonX + offset : (offset < 2 * (buttonSize - 1) ? buttonX + buttonSize - 1 : (offset < 3 * (buttonSize - 1) ? buttonX + buttonSize - 1 - (offset - 2 * (buttonSize - 1)) : buttonX));
        int pixelY = offset < buttonSize - 1 ? buttonY : (offset < 2 * (buttonSize - 1) ? buttonY + offset - (buttonSize - 1) : (offset < 3 * (buttonSize - 1) ? buttonY + buttonSize - 1 : buttonY + buttonSize - 1 - (offset - 3 * (buttonSize - 1))));
        graphics.m_280509_(pixelX, pixelY, pixelX + 1, pixelY + 1, -1850881);
        // Icon size is the button size minus 6, clamped to 12..16; for a 20 pixel button that is
        // 14, centred with a 3 pixel margin on each side.
        int iconSize = Math.min(16, Math.max(12, layout.sendButtonSize() - 6));
        int iconX = layout.sendButtonX() + (layout.sendButtonSize() - iconSize) / 2;
        int iconY = layout.sendButtonY() + (layout.sendButtonSize() - iconSize) / 2;
        graphics.m_280163_(hoveredButton ? MENU_HOVER : MENU_NORMAL, iconX, iconY, 0.0f, 0.0f, iconSize, iconSize, 16, 16);
        // Integer time divided by 350 ms, modulo the array length, picks which emoji texture is
        // shown this frame.
        ResourceLocation emoji = EMOJI_BUTTONS[(int)((System.currentTimeMillis() / 350L) % (long)EMOJI_BUTTONS.length)];
        int emojiSize = Math.min(20, Math.max(12, layout.emojiButtonSize() - 4));
        graphics.m_280411_(emoji, layout.emojiButtonX() + (layout.emojiButtonSize() - emojiSize) / 2, layout.emojiButtonY() + (layout.emojiButtonSize() - emojiSize) / 2, emojiSize, emojiSize, 0.0f, 0.0f, 22, 22, 22, 22);
        if (this.f_95573_ != null) {
            this.f_95573_.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        // Validation runs every frame but returns at once when the text has not changed since the
        // last check.
        this.validateCurrentCommand();
        if (this.cachedSuggestions != null) {
            // Suggestions are re-placed against the custom layout each frame before drawing,
            // because the bar is not where the parent screen expects it.
            AlveMexChatReflection.repositionSuggestions(this.cachedSuggestions, layout, this.f_96543_, this.f_96544_);
            this.cachedSuggestions.m_280467_(graphics, mouseX, mouseY);
        }
        this.renderCommandError(graphics, layout);
        // Chat hover tooltips are suppressed while either panel is open; otherwise an item under
        // the cursor wins, then a style with a non-null m_131186_, then a raw media code.
        if (this.mediaPanelOpen) {
            this.renderMediaPanel(graphics, mouseX, mouseY, layout);
        } else if (!this.textPanelOpen) {
            ItemStack hover = AlveMexChatHud.itemAt(mouseX, mouseY);
            Style style = AlveMexChatHud.styleAt(mouseX, mouseY);
            if (!hover.m_41619_()) {
                AlveMexChatInline.tooltip(graphics, this.f_96547_, hover, mouseX, mouseY);
            } else if (style != null && style.m_131186_() != null) {
                graphics.m_280304_(this.f_96547_, style, mouseX, mouseY);
            } else {
                String mediaCode = AlveMexChatHud.mediaAt(mouseX, mouseY);
                if (mediaCode != null) {
                    graphics.m_280557_(this.f_96547_, Component.m_237113_(mediaCode), mouseX, mouseY);
                }
            }
        }
        // The drawer is drawn after the picker and tooltips so it overlays them, and the text
        // panel is drawn last of all.
        this.renderChatDrawer(graphics, mouseX, mouseY, layout);
        if (this.textPanelOpen) {
            // The panel receives the current input text, or an empty string when f_95573_ is null.
            AlveMexTextPanel.render(graphics, this.f_96543_, this.f_96544_, mouseX, mouseY, this.f_95573_ == null ? "" : this.f_95573_.m_94155_());
        }
    }

    /**
     * Centres the 22 pixel wide collapsed drawer horizontally on the send button.
     */
    private int drawerX(AlveMexChatLayout layout) {
        return layout.sendButtonX() + (layout.sendButtonSize() - 22) / 2;
    }

    /**
     * The drawer sits 27 pixels above the button's top edge, clearing its 22 pixel height plus a
     * small gap.
     */
    private int drawerY(AlveMexChatLayout layout) {
        return layout.sendButtonY() - 27;
    }

    /**
     * Half-open hit test: the left and top edges count as inside, the right and bottom edges do
     * not.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= (double)x && mouseX < (double)(x + width) && mouseY >= (double)y && mouseY < (double)(y + height);
    }

    /**
     * Clamps the progress to 0..1 and blends each 8-bit channel linearly with rounding; the
     * inputs' top bytes are ignored, so blending channel values 0 and 255 at 0.5 gives
     * round(127.5) = 128.
     */
    private static int interpolate(int left, int right, float eased) {
        float progress = Math.max(0.0f, Math.min(1.0f, eased));
        int red = Math.round((float)(left >>> 16 & 0xFF) * (1.0f - progress) + (float)(right >>> 16 & 0xFF) * progress);
        int green = Math.round((float)(left >>> 8 & 0xFF) * (1.0f - progress) + (float)(right >>> 8 & 0xFF) * progress);
        int blue = Math.round((float)(left & 0xFF) * (1.0f - progress) + (float)(right & 0xFF) * progress);
        return red << 16 | green << 8 | blue;
    }

    /**
     * Closes the drawer once the cursor has left the button, the expanded drawer area and the
     * vertical strip joining them, then animates and paints the drawer whenever its progress is
     * visible.
     */
    private void renderChatDrawer(GuiGraphics graphics, int mouseX, int mouseY, AlveMexChatLayout layout) {
        int x = this.drawerX(layout);
        int y = this.drawerY(layout);
        boolean hoverIcon = layout.insideSendButton(mouseX, mouseY);
        boolean hoverArea = this.inside(mouseX, mouseY, x - 46, y - 2, 68, 26);
        // The exit strip covers the button plus 2 pixels each side and spans from the drawer top
        // down to the button bottom, so moving from button to drawer does not close it.
        boolean hoverExit = this.inside(mouseX, mouseY, layout.sendButtonX() - 2, y, layout.sendButtonSize() + 4, layout.sendButtonY() + layout.sendButtonSize() - y);
        if (this.menuDrawerOpen && !hoverIcon && !hoverArea && !hoverExit) {
            this.menuDrawerOpen = false;
        }
        this.menuDrawerProgress += ((this.menuDrawerOpen ? 1.0f : 0.0f) - this.menuDrawerProgress) * 0.21f;
        // Snapping near 0 and 1 ends the otherwise endless exponential approach, so progress
        // reaches exact rest values.
        if (this.menuDrawerProgress < 0.006f) {
            this.menuDrawerProgress = 0.0f;
        }
        if (this.menuDrawerProgress > 0.994f) {
            this.menuDrawerProgress = 1.0f;
        }
        // Smoothstep easing 3p^2 - 2p^3: p = 0.25 gives 0.15625 and p = 0.5 gives 0.5.
        float eased = this.menuDrawerProgress * this.menuDrawerProgress * (3.0f - 2.0f * this.menuDrawerProgress);
        // Text hover counts only once the drawer is more than 70 percent open, so a half-animated
        // drawer cannot widen.
        boolean textHover = this.menuDrawerOpen && hoverArea && this.menuDrawerProgress > 0.7f;
        this.menuTextHoverProgress += ((textHover ? 1.0f : 0.0f) - this.menuTextHoverProgress) * 0.19f;
        if (this.menuDrawerProgress > 0.004f) {
            // The popup rises into place from 3 pixels lower while it fades in through the alpha
            // byte.
            int popupY = y - Math.round(3.0f * (1.0f - eased));
            int alpha = Math.min(255, Math.max(0, Math.round(255.0f * eased)));
            // Ease-out cubic on the hover progress drives the width from 22 to 66; the right edge
            // stays fixed at x + 22, so the drawer grows to the left, reaching x - 44, inside the
            // x - 46 hover area.
            float hoverEase = 1.0f - (float)Math.pow(1.0f - this.menuTextHoverProgress, 3.0);
            int width = 22 + Math.round(44.0f * hoverEase);
            int left = x + 22 - width;
            int right = x + 22;
            graphics.m_280509_(left - 1, popupY - 1, right + 1, popupY + 23, alpha << 24 | 0x8B6324);
            graphics.m_280509_(left, popupY, right, popupY + 22, alpha << 24 | 0xD4AA54);
            int patternWidth = width + 16;
            // A highlight centre sweeps from 8 pixels left of the drawer across width + 16 pixels
            // every 2100 ms, entering and leaving off the visible edges.
            int orbitingX = left - 8 + Math.round((float)patternWidth * (float)((double)(System.currentTimeMillis() % 2100L) / 2100.0));
            for (int px = left + 1; px < right - 1; ++px) {
                float distance = (float)Math.abs(px - orbitingX);
                float orbital = Math.max(0.0f, 1.0f - distance / 7.0f);
                float idle = 0.08f + 0.12f * (float)Math.sin((double)(px - left) * 0.25);
                // Per-column brightness is 0.45 plus a sine ripple of 0.08 plus or minus 0.12 plus
                // up to 0.6 near the highlight, clamped; a column at the highlight centre reaches
                // at least 1.01 and is clamped to 1.
                float intensity = Math.max(0.0f, Math.min(1.0f, 0.45f + idle + orbital * 0.6f));
                int color = AlveMexChatScreen.interpolate(12750901, 16771499, intensity);
                graphics.m_280509_(px, popupY + 2, px + 1, popupY + 20, alpha << 24 | color);
            }
            graphics.m_280509_(left + 1, popupY + 1, right - 1, popupY + 2, alpha << 24 | 0xF6DA93);
            graphics.m_280509_(left + 1, popupY + 20, right - 1, popupY + 21, alpha << 24 | 0x97652A);
            // The shader colour fades the icon with the drawer and is reset to opaque white
            // straight after, or every later draw this frame would inherit the fade.
            graphics.m_280246_(1.0f, 1.0f, 1.0f, eased);
            graphics.m_280163_(TEXT_ICON, x + 3, popupY + 3, 0.0f, 0.0f, 16, 16, 16, 16);
            graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
            // At 0.63 hover progress the eased width is already 64 pixels, so the label appears
            // only once there is room for it.
            if (this.menuTextHoverProgress > 0.63f) {
                graphics.m_280614_(this.f_96547_, Component.m_237113_("Texto").m_130940_(ChatFormatting.BOLD), left + 7, popupY + 7, alpha << 24 | 0x28170A, false);
            }
        }
    }

    /**
     * Stacks background, featured-slot and slot textures, then the controls and the current page's
     * media, all placed from one PickerLayout computed for this frame.
     */
    private void renderMediaPanel(GuiGraphics graphics, int mouseX, int mouseY, AlveMexChatLayout layout) {
        PickerLayout picker = PickerLayout.create(layout, this.f_96543_, this.f_96544_);
        graphics.m_280411_(PANEL_BG, picker.x, picker.y, picker.width, picker.height, 0.0f, 0.0f, 276, 219, 276, 219);
        graphics.m_280411_(PANEL_FEATURED, picker.x, picker.y, picker.width, picker.height, 0.0f, 0.0f, 276, 219, 276, 219);
        graphics.m_280411_(PANEL_SLOTS, picker.x, picker.y, picker.width, picker.height, 0.0f, 0.0f, 276, 219, 276, 219);
        this.drawCategoryToggle(graphics, picker.categoryToggle(), this.mediaCategory, picker.categoryToggle().contains(mouseX, mouseY));
        this.drawScrollbar(graphics, picker, mouseX, mouseY);
        this.drawCloseButton(graphics, picker, mouseX, mouseY);
        this.renderMediaPage(graphics, mouseX, mouseY, picker, this.currentPage());
    }

    private void drawCloseButton(GuiGraphics graphics, PickerLayout picker, int mouseX, int mouseY) {
        boolean hovered = picker.closeButton().contains(mouseX, mouseY);
        ResourceLocation texture = hovered ? PANEL_CLOSE_HOVER : PANEL_CLOSE;
        graphics.m_280411_(texture, picker.x, picker.y, picker.width, picker.height, 0.0f, 0.0f, 276, 219, 276, 219);
    }

    private void drawCategoryToggle(GuiGraphics graphics, Rect rect, AlveMexChatMedia.Category category, boolean hovered) {
        int fill = hovered ? 1451851512 : 747539125;
        int border = hovered ? -2237953 : -3422488;
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        graphics.m_280509_(rect.x, rect.y, rect.x + rect.w, rect.y + 1, border);
        graphics.m_280509_(rect.x, rect.y + rect.h - 1, rect.x + rect.w, rect.y + rect.h, border);
        graphics.m_280509_(rect.x, rect.y, rect.x + 1, rect.y + rect.h, border);
        graphics.m_280509_(rect.x + rect.w - 1, rect.y, rect.x + rect.w, rect.y + rect.h, border);
        Component label = category == AlveMexChatMedia.Category.EMOJIS ? Component.m_237113_("Emojis") : Component.m_237113_("Figurinhas");
        int color = hovered ? -1 : -987649;
        graphics.m_280653_(this.f_96547_, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2, color);
    }

    /**
     * The thumb colour reflects dragging, then hover, and a single page overrides both with a
     * fixed colour on a thumb filling the whole track.
     */
    private void drawScrollbar(GuiGraphics graphics, PickerLayout picker, int mouseX, int mouseY) {
        Rect track = picker.scrollbarTrack();
        int pages = this.pageCount();
        int thumbHeight = this.scrollThumbHeight(picker);
        int thumbY = this.scrollThumbY(picker);
        boolean hovered = mouseX >= track.x && mouseX < track.x + track.w && mouseY >= thumbY && mouseY < thumbY + thumbHeight;
        graphics.m_280509_(track.x, track.y, track.x + track.w, track.y + track.h, 713853099);
        int color = this.draggingMediaScroll ? -2501377 : (hovered ? -3620361 : -5330988);
        if (pages <= 1) {
            color = -1431394348;
        }
        graphics.m_280509_(track.x, thumbY, track.x + track.w, thumbY + thumbHeight, color);
    }

    /**
     * Emoji pages put the featured emoji in slot 0 and drop its code from the regular list so it
     * is not drawn twice; sticker pages fill from slot 0 and size the first one as featured.
     */
    private void renderMediaPage(GuiGraphics graphics, int mouseX, int mouseY, PickerLayout picker, int page) {
        List<Rect> slots = picker.mediaSlots();
        if (slots.isEmpty()) {
            return;
        }
        if (this.mediaCategory == AlveMexChatMedia.Category.EMOJIS) {
            AlveMexChatMedia.MediaDefinition featured = AlveMexChatMedia.featuredEmoji(page);
            ArrayList<AlveMexChatMedia.MediaDefinition> regular = new ArrayList<AlveMexChatMedia.MediaDefinition>(AlveMexChatMedia.page(AlveMexChatMedia.Category.EMOJIS, page));
            if (featured != null) {
                regular.removeIf(media -> media.code().equals(featured.code()));
            }
            if (featured != null) {
                this.drawMediaButton(graphics, slots.get(0), featured, mouseX, mouseY, true);
            }
            int slot = 1;
            for (AlveMexChatMedia.MediaDefinition media : regular) {
                // Of the 37 slots, 36 follow the featured slot, so regular emojis past the 36th in
                // a page list are not drawn; mediaAt applies the same limit when hit testing.
                if (slot >= slots.size()) {
                    break;
                }
                this.drawMediaButton(graphics, slots.get(slot++), media, mouseX, mouseY, false);
            }
            return;
        }
        ArrayList<AlveMexChatMedia.MediaDefinition> stickers = new ArrayList<AlveMexChatMedia.MediaDefinition>(AlveMexChatMedia.page(AlveMexChatMedia.Category.FIGURINHAS, page));
        int slot = 0;
        for (AlveMexChatMedia.MediaDefinition media : stickers) {
            if (slot >= slots.size()) break;
            boolean featured = slot == 0;
            this.drawMediaButton(graphics, slots.get(slot++), media, mouseX, mouseY, featured);
        }
    }

    /**
     * Scales the current frame's bounds to fit the slot, enlarges it slightly on hover, and
     * centres it within the slot.
     */
    private void drawMediaButton(GuiGraphics graphics, Rect rect, AlveMexChatMedia.MediaDefinition media, int mouseX, int mouseY, boolean featured) {
        boolean hovered = rect.contains(mouseX, mouseY);
        float hoverScale = hovered ? (media.sticker() ? 1.03f : 1.08f) : 1.0f;
        int hoverFill = hovered ? 545153511 : 0;
        if (hoverFill != 0) {
            graphics.m_280509_(rect.x - 1, rect.y - 1, rect.x + rect.w + 1, rect.y + rect.h + 1, hoverFill);
        }
        AlveMexChatMedia.Bounds bounds = AlveMexChatMedia.frameBounds(media, System.currentTimeMillis());
        int inset = 1;
        float fit = media.sticker() ? (featured ? 0.98f : 0.96f) : (featured ? 0.995f : 0.94f);
        int availableWidth = Math.max(8, rect.w - inset * 2);
        int availableHeight = Math.max(8, rect.h - inset * 2);
        // Uniform scale to the tighter axis: a 32 by 16 regular emoji in a 26 pixel slot has 24
        // pixels available, scale min(24 * 0.94 / 32, 24 * 0.94 / 16) = 0.705, giving 23 by 11
        // drawn at offsets 1 and 7.
        float baseScale = Math.min((float)availableWidth * fit / (float)Math.max(1, bounds.width()), (float)availableHeight * fit / (float)Math.max(1, bounds.height()));
        int width = Math.max(8, Math.round((float)bounds.width() * baseScale * hoverScale));
        int height = Math.max(8, Math.round((float)bounds.height() * baseScale * hoverScale));
        // A hovered emoji (not a sticker) may exceed the slot by one pixel; the 1.08 hover factor
        // turns the 23 by 11 example into 24 by 12.
        int overflow = hovered && !media.sticker() ? 1 : 0;
        int drawWidth = Math.min(width, rect.w + overflow);
        int drawHeight = Math.min(height, rect.h + overflow);
        AlveMexChatMedia.blitMedia(graphics, media, rect.x + (rect.w - drawWidth) / 2, rect.y + (rect.h - drawHeight) / 2, drawWidth, drawHeight, bounds);
    }

    private int currentPage() {
        return this.mediaCategory == AlveMexChatMedia.Category.FIGURINHAS ? this.stickerPage : this.emojiPage;
    }

    /**
     * Clamps to 0..pageCount() - 1; pageCount() is at least 1, so the upper bound is never
     * negative.
     */
    private void setCurrentPage(int page) {
        int clamped = Math.max(0, Math.min(this.pageCount() - 1, page));
        if (this.mediaCategory == AlveMexChatMedia.Category.FIGURINHAS) {
            this.stickerPage = clamped;
        } else {
            this.emojiPage = clamped;
        }
    }

    private int pageCount() {
        return Math.max(1, AlveMexChatMedia.pageCount(this.mediaCategory));
    }

    private void changePage(int delta) {
        this.setCurrentPage(this.currentPage() + delta);
    }

    /**
     * The thumb height is the track height divided by the page count, at least 18 scaled pixels: a
     * 138 pixel track with 4 pages gives round(34.5) = 35.
     */
    private int scrollThumbHeight(PickerLayout picker) {
        int pages = this.pageCount();
        if (pages <= 1) {
            return picker.scrollbarTrack().h;
        }
        int minimum = picker.scale(18);
        return Math.max(minimum, Math.round(1.0f / (float)pages * (float)picker.scrollbarTrack().h));
    }

    private int scrollThumbY(PickerLayout picker) {
        Rect track = picker.scrollbarTrack();
        int pages = this.pageCount();
        int thumbHeight = this.scrollThumbHeight(picker);
        if (pages <= 1) {
            return track.y;
        }
        int travel = Math.max(0, track.h - thumbHeight);
        // Spreads the pages evenly over the track length not covered by the thumb: with travel 138
        // - 35 = 103, page 2 of 4 sits round(2 / 3 * 103) = 69 pixels down.
        return track.y + Math.round((float)this.currentPage() / (float)(pages - 1) * (float)travel);
    }

    /**
     * Turns a cursor position into a page: with track top 100, travel 103, 4 pages, grab offset 17
     * and mouse at 160, the thumb top clamps to 143, progress is 43 / 103 = 0.417, and round(1.25)
     * gives page 1.
     */
    private void setPageFromScrollMouse(PickerLayout picker, double mouseY) {
        Rect track = picker.scrollbarTrack();
        int pages = this.pageCount();
        if (pages <= 1) {
            this.setCurrentPage(0);
            return;
        }
        int thumbHeight = this.scrollThumbHeight(picker);
        // A travel of at least 1 keeps the progress division defined when the thumb fills the
        // track.
        int travel = Math.max(1, track.h - thumbHeight);
        double thumbTop = mouseY - this.mediaScrollDragOffset;
        int clampedTop = (int)Math.max(track.y, Math.min(thumbTop, track.y + travel));
        float progress = (float)(clampedTop - track.y) / (float)travel;
        this.setCurrentPage(Math.round(progress * (float)(pages - 1)));
    }

    private void insertMedia(AlveMexChatMedia.MediaDefinition media) {
        if (this.f_95573_ == null || media == null) {
            return;
        }
        // The short code plus a trailing space goes to f_95573_'s m_94164_, and the use is then
        // recorded with AlveMexChatMedia.
        this.f_95573_.m_94164_(media.shortCode() + " ");
        AlveMexChatMedia.recordUse(media);
    }

    /**
     * Hit testing mirrors renderMediaPage's slot assignment for the current page, so a click
     * resolves to the media drawn under the cursor; returns null on empty slots or misses.
     */
    private AlveMexChatMedia.MediaDefinition mediaAt(double mouseX, double mouseY) {
        PickerLayout picker = PickerLayout.create(AlveMexChatLayout.of(this.f_96543_, this.f_96544_), this.f_96543_, this.f_96544_);
        List<Rect> slots = picker.mediaSlots();
        if (slots.isEmpty()) {
            return null;
        }
        if (this.mediaCategory == AlveMexChatMedia.Category.EMOJIS) {
            AlveMexChatMedia.MediaDefinition featured = AlveMexChatMedia.featuredEmoji(this.emojiPage);
            ArrayList<AlveMexChatMedia.MediaDefinition> regular = new ArrayList<AlveMexChatMedia.MediaDefinition>(AlveMexChatMedia.page(AlveMexChatMedia.Category.EMOJIS, this.emojiPage));
            if (featured != null) {
                regular.removeIf(media -> media.code().equals(featured.code()));
            }
            if (featured != null && slots.get(0).contains(mouseX, mouseY)) {
                return featured;
            }
            for (int slot = 1; slot < slots.size(); ++slot) {
                int index;
                // Regular emojis start at slot 1, so slot n holds list entry n - 1.
                if (!slots.get(slot).contains(mouseX, mouseY) || (index = slot - 1) < 0 || index >= regular.size()) continue;
                return regular.get(index);
            }
        } else {
            List<AlveMexChatMedia.MediaDefinition> stickers = AlveMexChatMedia.page(AlveMexChatMedia.Category.FIGURINHAS, this.stickerPage);
            for (int slot = 0; slot < Math.min(slots.size(), stickers.size()); ++slot) {
                if (!slots.get(slot).contains(mouseX, mouseY)) continue;
                return stickers.get(slot);
            }
        }
        return null;
    }

    /**
     * Checks slash commands against the client command tree and sets commandError to an
     * unknown-command or invalid-command message, leaving it null for plain chat, partial input
     * and anything the dispatcher cannot judge.
     */
    private void validateCurrentCommand() {
        String text = this.f_95573_ == null ? "" : this.f_95573_.m_94155_();
        if (text.equals(this.validatedText)) {
            return;
        }
        this.validatedText = text;
        this.commandError = null;
        // Plain chat, a lone slash and a missing m_91403_() connection all leave the error
        // cleared.
        if (!text.startsWith("/") || text.length() < 2 || this.f_96541_ == null || this.f_96541_.m_91403_() == null) {
            return;
        }
        String command = text.substring(1);
        // The root is the text before the first whitespace; a leading space after the slash yields
        // a blank root and no check.
        String root = command.split("\\s", 2)[0];
        if (root.isBlank()) {
            return;
        }
        try {
            CommandDispatcher dispatcher = this.f_96541_.m_91403_().m_105146_();
            if (dispatcher == null) {
                return;
            }
            CommandNode<?> rootNode = dispatcher.getRoot().getChild(root);
            if (rootNode == null) {
                // A partially typed root command is not reported as unknown
                boolean prefix = !command.contains(" ") && dispatcher.getRoot().getChildren().stream().anyMatch(node -> ((CommandNode<?>)node).getName().startsWith(root));
                if (!prefix) {
                    this.commandError = Component.m_237115_("alvemex.chat.error_unknown");
                }
                return;
            }
            ParseResults parsed = dispatcher.parse(command, this.f_96541_.m_91403_().m_105137_());
            // A reader that has consumed all input, or left only whitespace, means the dispatcher
            // parsed everything, so no error is shown.
            if (!parsed.getReader().canRead()) {
                return;
            }
            String remaining = parsed.getReader().getRemaining();
            if (remaining.isBlank()) {
                return;
            }
            // While the last word is still being typed, a completion suggestion that starts with
            // it means the input may yet become valid; getNow(null) yields null if the suggestions
            // are not ready yet, which falls through to the invalid message.
            if (!command.endsWith(" ") && !remaining.trim().isEmpty()) {
                // Takes everything after the last index of character 32; when it is not found,
                // lastIndexOf returns -1 and the whole command is used.
                String input = command.substring(command.lastIndexOf(32) + 1);
                Suggestions suggestions = (Suggestions)dispatcher.getCompletionSuggestions(parsed).getNow(null);
                if (suggestions != null && suggestions.getList().stream().anyMatch(suggestion -> suggestion.getText().startsWith(input))) {
                    return;
                }
            }
            this.commandError = Component.m_237115_("alvemex.chat.error_invalid");
        }
        catch (RuntimeException ex) {
            this.commandError = null;
        }
    }

    private void renderCommandError(GuiGraphics graphics, AlveMexChatLayout layout) {
        if (this.commandError == null) {
            return;
        }
        Font font = this.f_96547_;
        // Wraps the message to the layout width minus 19 (at least 32) and shows at most two
        // lines, so the box height is 8 + lines * 11: 19 for one line and 30 for two.
        List<FormattedCharSequence> lines = font.m_92923_(this.commandError, Math.max(32, layout.width - 19));
        int lineCount = Math.min(2, lines.size());
        int height = 8 + lineCount * (9 + 2);
        int bottom = layout.popupBottom();
        int top = bottom - height;
        // The box spans the full layout width above popupBottom; the 2 pixel strip on the left is
        // an accent bar and text is indented 9 pixels past it.
        int left = layout.x;
        int right = layout.x + layout.width;
        graphics.m_280509_(left, top, right, bottom, -502000613);
        graphics.m_280509_(left, top, right, top + 1, -1330734598);
        graphics.m_280509_(left, bottom - 1, right, bottom, -2140246787);
        graphics.m_280509_(left, top, left + 2, bottom, -1333894681);
        for (int i = 0; i < lineCount; ++i) {
            graphics.m_280649_(font, lines.get(i), left + 9, top + 4 + i * (9 + 2), -658689, false);
        }
    }

    /**
     * Click priority: text panel, send button, drawer item, emoji button, channel buttons, chat
     * cards (picker closed only), picker contents, interactive chat, HUD, then the parent; the
     * first handler that consumes the click ends it.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        AlveMexChatLayout layout = AlveMexChatLayout.of(this.f_96543_, this.f_96544_);
        PickerLayout picker = PickerLayout.create(layout, this.f_96543_, this.f_96544_);
        if (this.textPanelOpen) {
            if (button == 0 && AlveMexTextPanel.closeHit(mouseX, mouseY, this.f_96543_, this.f_96544_)) {
                this.textPanelOpen = false;
                AlveMexTextPanel.close();
                return true;
            }
            // Any click inside an open text panel goes to the panel and returns its result, even
            // when the panel does not consume it.
            if (AlveMexTextPanel.contains(mouseX, mouseY, this.f_96543_, this.f_96544_)) {
                return AlveMexTextPanel.click(mouseX, mouseY, button, this.f_96543_, this.f_96544_);
            }
        }
        if (button == 0 && layout.insideSendButton(mouseX, mouseY)) {
            this.menuDrawerOpen = !this.menuDrawerOpen;
            return true;
        }
        // Drawer clicks count only once it is more than 80 percent open; any button there is
        // consumed, but only a left click acts.
        if (this.menuDrawerOpen && this.menuDrawerProgress > 0.8f && this.inside(mouseX, mouseY, this.drawerX(layout) - 46, this.drawerY(layout), 68, 23)) {
            if (button == 0) {
                this.menuDrawerOpen = false;
                this.mediaPanelOpen = false;
                // Clicking the drawer item closes an open text panel; otherwise it only calls
                // requestOpen, and textPanelOpen becomes true only through
                // openTextPanelAfterPermission.
                if (this.textPanelOpen) {
                    this.textPanelOpen = false;
                    AlveMexTextPanel.close();
                } else {
                    AlveMexTextPanel.requestOpen();
                }
            }
            return true;
        }
        if (button == 0 && layout.insideEmojiButton(mouseX, mouseY)) {
            this.mediaPanelOpen = !this.mediaPanelOpen;
            this.draggingMediaScroll = false;
            return true;
        }
        if (AlveMexChatHud.clickChannelButton(this.f_96543_, this.f_96544_, mouseX, mouseY, button)) {
            return true;
        }
        if (!this.mediaPanelOpen && ChatCardControls.click(mouseX, mouseY, button)) {
            return true;
        }
        // Only left clicks are handled inside the picker; every one is consumed, even on empty
        // space, so the chat behind it does not receive clicks through the panel.
        if (button == 0 && this.mediaPanelOpen && picker.contains(mouseX, mouseY)) {
            if (picker.closeButton().contains(mouseX, mouseY)) {
                this.mediaPanelOpen = false;
                this.draggingMediaScroll = false;
                return true;
            }
            if (picker.categoryToggle().contains(mouseX, mouseY)) {
                this.mediaCategory = this.mediaCategory == AlveMexChatMedia.Category.EMOJIS ? AlveMexChatMedia.Category.FIGURINHAS : AlveMexChatMedia.Category.EMOJIS;
                this.draggingMediaScroll = false;
                return true;
            }
            Rect track = picker.scrollbarTrack();
            if (track.contains(mouseX, mouseY) && this.pageCount() > 1) {
                int thumbY = this.scrollThumbY(picker);
                int thumbHeight = this.scrollThumbHeight(picker);
                // Grabbing the thumb keeps the grab offset; clicking elsewhere on the track
                // centres the thumb under the cursor and jumps to that page at once, then
                // continues as a drag.
                if (mouseY >= (double)thumbY && mouseY < (double)(thumbY + thumbHeight)) {
                    this.draggingMediaScroll = true;
                    this.mediaScrollDragOffset = (int)mouseY - thumbY;
                } else {
                    this.draggingMediaScroll = true;
                    this.mediaScrollDragOffset = thumbHeight / 2;
                    this.setPageFromScrollMouse(picker, mouseY);
                }
                return true;
            }
            AlveMexChatMedia.MediaDefinition selected = this.mediaAt(mouseX, mouseY);
            if (selected != null) {
                this.insertMedia(selected);
                return true;
            }
            return true;
        }
        if (AlveMexChatHud.clickInteractive(this, mouseX, mouseY, button)) {
            return true;
        }
        if (AlveMexChatHud.mouseClicked(this.f_96543_, this.f_96544_, mouseX, mouseY, button)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Closes the text panel, if open, before the parent's m_7861_ runs.
     */
    public void m_7861_() {
        if (this.textPanelOpen) {
            AlveMexTextPanel.close();
        }
        super.m_7861_();
    }

    /**
     * Clears the open flag and closes the panel in one step; package-visible for callers outside
     * this class.
     */
    void closeTextPanelAfterPermissionLoss() {
        this.textPanelOpen = false;
        AlveMexTextPanel.close();
    }

    /**
     * The only place that sets textPanelOpen to true; the drawer click only requests opening.
     */
    void openTextPanelAfterPermission() {
        this.textPanelOpen = true;
        AlveMexTextPanel.open();
    }

    /**
     * Exposes the inherited m_5561_ style handling to other classes in this package.
     */
    boolean activateChatStyle(Style style) {
        return this.m_5561_(style);
    }

    /**
     * Drags go to the text panel first, then to a grabbed picker scrollbar (with a fresh layout
     * for the current size), then to the HUD and the parent.
     */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.textPanelOpen && button == 0 && AlveMexTextPanel.drag(mouseX, mouseY)) {
            return true;
        }
        if (this.mediaPanelOpen && this.draggingMediaScroll && button == 0) {
            this.setPageFromScrollMouse(PickerLayout.create(AlveMexChatLayout.of(this.f_96543_, this.f_96544_), this.f_96543_, this.f_96544_), mouseY);
            return true;
        }
        if (AlveMexChatHud.mouseDragged(this.f_96543_, this.f_96544_, mouseX, mouseY, button)) {
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * A left release ends scrollbar dragging and releases the text panel before the HUD sees the
     * release, so neither stays stuck in a drag.
     */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.draggingMediaScroll = false;
            AlveMexTextPanel.release();
        }
        if (AlveMexChatHud.mouseReleased(button)) {
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Wheel priority: suggestion list, text panel, picker, chat cards (picker closed), chat HUD,
     * parent; inside the picker a negative delta moves to the next page.
     */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.cachedSuggestions != null && AlveMexChatReflection.cursorInSuggestions(this.cachedSuggestions, mouseX, mouseY)) {
            return this.cachedSuggestions.m_93882_(delta);
        }
        if (this.textPanelOpen && AlveMexTextPanel.contains(mouseX, mouseY, this.f_96543_, this.f_96544_)) {
            AlveMexTextPanel.scroll(delta);
            return true;
        }
        if (this.mediaPanelOpen) {
            PickerLayout picker = PickerLayout.create(AlveMexChatLayout.of(this.f_96543_, this.f_96544_), this.f_96543_, this.f_96544_);
            if (picker.contains(mouseX, mouseY)) {
                this.changePage(delta < 0.0 ? 1 : -1);
                return true;
            }
        }
        if (!this.mediaPanelOpen && ChatCardControls.scroll(mouseX, mouseY, delta)) {
            return true;
        }
        if (AlveMexChatHud.inside(this.f_96543_, this.f_96544_, mouseX, mouseY)) {
            // The scroll is two steps per notch in the wheel's direction: a delta of -1 moves the
            // HUD by -2.
            AlveMexChatHud.moveScroll((int)Math.signum(delta) * 2);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    public boolean m_241797_(String chatText, boolean addToHistory) {
        // Leading whitespace is ignored when spotting a command, and the HUD is told before the
        // parent sends the text; the parent's result is returned unchanged.
        if (chatText != null && chatText.stripLeading().startsWith("/")) {
            AlveMexChatHud.beginCommand();
        }
        return super.m_241797_(chatText, addToHistory);
    }

    /**
     * Escape closes the topmost open layer in the order text panel, drawer, picker; with none open
     * it reaches the parent. Key codes 266 and 267 scroll the HUD by 4 steps either way and are
     * always consumed.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.textPanelOpen) {
            this.textPanelOpen = false;
            AlveMexTextPanel.close();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.menuDrawerOpen) {
            this.menuDrawerOpen = false;
            return true;
        }
        if (keyCode == 266 || keyCode == 267) {
            AlveMexChatHud.moveScroll(keyCode == 266 ? 4 : -4);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.mediaPanelOpen) {
            this.mediaPanelOpen = false;
            this.draggingMediaScroll = false;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Picker rectangle sized from the screen with the 276 by 219 texture proportions; all inner
     * positions are given in texture pixels and multiplied by scale.
     */
    private static final class PickerLayout {
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        private final float scale;

        private PickerLayout(int x, int y, int width, int height, float scale) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scale = scale;
        }

        /**
         * Width is 30 percent of the screen width, kept within 276..360 and at most the screen
         * width minus 24; height follows the ratio and, if taller than the screen minus 24, is
         * clamped with the width recomputed. For 1000 by 500 that is 300 by 238 at (350, 131); for
         * 400 by 200 it is 222 by 176.
         */
        static PickerLayout create(AlveMexChatLayout layout, int screenW, int screenH) {
            int scaledWidth = Math.min(screenW - 24, Math.max(276, Math.min(360, Math.round((float)screenW * 0.3f))));
            int scaledHeight = Math.round((float)scaledWidth * 219.0f / 276.0f);
            if (scaledHeight > screenH - 24) {
                scaledHeight = screenH - 24;
                scaledWidth = Math.round((float)scaledHeight * 276.0f / 219.0f);
            }
            int x = (screenW - scaledWidth) / 2;
            int y = (screenH - scaledHeight) / 2;
            return new PickerLayout(x, y, scaledWidth, scaledHeight, (float)scaledWidth / 276.0f);
        }

        /**
         * Rounds a texture-space length to screen pixels, never below 1; at scale 300 / 276 the
         * value 18 becomes 20.
         */
        int scale(int value) {
            return Math.max(1, Math.round((float)value * this.scale));
        }

        boolean contains(double mouseX, double mouseY) {
            return mouseX >= (double)this.x && mouseX < (double)(this.x + this.width) && mouseY >= (double)this.y && mouseY < (double)(this.y + this.height);
        }

        Rect closeButton() {
            return new Rect(this.x + this.scale(245), this.y + this.scale(11), this.scale(8), this.scale(8));
        }

        Rect categoryToggle() {
            return new Rect(this.x + this.scale(88), this.y + this.scale(187), this.scale(100), this.scale(14));
        }

        Rect scrollbarTrack() {
            return new Rect(this.x + this.scale(251), this.y + this.scale(39), Math.max(3, this.scale(4)), this.scale(138));
        }

        /**
         * Builds 37 slots: a 54 pixel featured slot at (26, 39), two rows of six 26 pixel slots
         * beside it at x 82..222 and y 39 and 67, then three rows of eight from x 26 at y 95, 123
         * and 151, on a 28 pixel pitch.
         */
        List<Rect> mediaSlots() {
            ArrayList<Rect> slots = new ArrayList<Rect>();
            int featuredSize = 54;
            slots.add(new Rect(this.x + this.scale(26), this.y + this.scale(39), this.scale(featuredSize), this.scale(featuredSize)));
            int topY = 39;
            int slotSize = 26;
            int[] topX = new int[]{82, 110, 138, 166, 194, 222};
            for (int topRow = 0; topRow < 2; ++topRow) {
                for (int x : topX) {
                    slots.add(new Rect(this.x + this.scale(x), this.y + this.scale(topY + topRow * (slotSize + 2)), this.scale(slotSize), this.scale(slotSize)));
                }
            }
            int startY = 95;
            int[] bottomX = new int[]{26, 54, 82, 110, 138, 166, 194, 222};
            for (int row = 0; row < 3; ++row) {
                for (int x : bottomX) {
                    slots.add(new Rect(this.x + this.scale(x), this.y + this.scale(startY + row * (slotSize + 2)), this.scale(slotSize), this.scale(slotSize)));
                }
            }
            return slots;
        }
    }

    /**
     * Screen rectangle with the same half-open containment rule as the picker and inside().
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= (double)this.x && mouseX < (double)(this.x + this.w) && mouseY >= (double)this.y && mouseY < (double)(this.y + this.h);
        }
    }
}
