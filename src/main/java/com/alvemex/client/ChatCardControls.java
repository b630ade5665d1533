/*
 * Client-side reaction controls for chat cards, kept in static state shared across frames. update
 * parses payloads into per-card vote lists in COUNTS. layout turns a card's votes into positioned
 * badges, with a "..." badge for overflow. render draws them, plus an optional four-slot emoji
 * picker, and records clickable Targets. renderOverflow draws the popup for the card opened
 * through "...". A frame is expected to go beginFrame, then render for each card, then
 * renderOverflow; click and scroll then test the rectangles recorded in that frame.
 */
package com.alvemex.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Reaction badges, emoji picker and overflow menu for chat cards. */
final class ChatCardControls {
    private ChatCardControls() {}
    /**
     * mine comes from the payload's 0/1 flag and only changes the colour of the count text.
     */
    private record Vote(int id, int count, boolean mine) {}
    /**
     * emoji is a PALETTE index, or MORE_ID for a "..." trigger.
     */
    private record Target(String card, int emoji, Rect rect) {}
    /**
     * Half-open: left and top are inclusive, right and bottom exclusive.
     */
    private record Rect(int left, int top, int right, int bottom) {
        boolean hit(double x, double y) {
            return x >= left && x < right && y >= top && y < bottom;
        }
    }
    private record Overflow(Rect trigger, List<Vote> votes) {}

    /**
     * Array indices are the emoji ids used in payloads and in sent clicks, so reordering entries
     * changes what every id means.
     */
    static final String[] PALETTE = {
            "smilingface", "facewithtearsofjoy", "smilingfacewithhearteyes", "eyes", "thinking",
            "stonksup", "dislike", "cryingcat", "moai", "clownface", "nerds", "successkid",
            "goblincry", "facewithspiraleyes", "smilingfacewithsunglasses", "smilingfacewithhalo"
    };
    private static final int BUTTON = 13;
    private static final int INSET = 5;
    private static final int BADGE_GAP = 3;
    private static final int ROW = 14;
    private static final int PICKER = 15;
    private static final int VISIBLE = 5;
    /**
     * -1 can never collide with a palette index.
     */
    private static final int MORE_ID = -1;
    private static final String MORE = "...";
    private static final String TITLE = "Mais reações";
    private static final float COUNT_SCALE = 0.84f;
    /**
     * NONE (card false) means the key is not a valid card key and nothing is drawn. EMPTY (card
     * true, zero rows) still reserves the picker strip in height().
     */
    private static final Layout NONE = new Layout(List.of(), List.of(), 0, false);
    private static final Layout EMPTY = new Layout(List.of(), List.of(), 0, true);
    /**
     * Rows of the open overflow menu; click checks these before TARGETS.
     */
    private static final List<Target> MENU_TARGETS = new ArrayList<>();
    /**
     * Key of the card whose overflow menu is open, or empty when none is.
     */
    private static String openCard = "";
    private static Overflow activeOverflow;
    private static Rect menu;
    /**
     * Insertion-ordered, so the oldest card is evicted first once there are more than 300. Putting
     * an existing key again keeps its original position.
     */
    private static final Map<String, Card> COUNTS = new LinkedHashMap<>();
    /**
     * Rebuilt each frame in draw order by widget and drawMore.
     */
    private static final List<Target> TARGETS = new ArrayList<>();
    private static Rect picker;
    private static String hoverKey = "";
    /**
     * Palette index shown in the picker's first slot.
     */
    private static int first;

    static void clear() {
        COUNTS.clear();
        beginFrame(false);
        first = 0;
        hoverKey = "";
    }

    /**
     * Drops everything recorded while drawing. With menuCanStay, openCard survives, so drawMore
     * can rebuild activeOverflow when it draws that card's "..." badge this frame.
     */
    static void beginFrame(boolean menuCanStay) {
        TARGETS.clear();
        picker = null;
        MENU_TARGETS.clear();
        menu = null;
        activeOverflow = null;
        if (!menuCanStay) {
            openCard = "";
        }
    }

    private static void dismiss() {
        openCard = "";
        activeOverflow = null;
        menu = null;
        MENU_TARGETS.clear();
    }

    /**
     * True only inside a menu that renderOverflow placed this frame.
     */
    static boolean covers(double x, double y) {
        return menu != null && menu.hit(x, y);
    }

    static boolean valid(String key) {
        return key != null && key.matches("[0-9a-f]{16}");
    }

    /**
     * The payload has four '|' fields: field 1 is the card key, field 2 the version, field 3
     * comma-separated "id:count:flag" entries; field 0 is not read. Any bad part drops the whole
     * update. An equal version replaces the stored card, and an older one is ignored. For example,
     * "x|00000000000000ab|3|4:2:1,0:5:0" stores id 0 (5 votes) before id 4 (2 votes, mine).
     */
    static void update(String payload) {
        String[] parts = payload.split("\\|", -1);
        if (parts.length != 4 || !valid(parts[1]) || parts[3].length() > 180) {
            return;
        }
        // A non-numeric version, id or count raises NumberFormatException, which the catch below
        // swallows, dropping the update.
        try {
            int version = Integer.parseInt(parts[2]);
            Card current = COUNTS.get(parts[1]);
            if (version < 1 || current != null && version < current.version) {
                return;
            }
            List<Vote> votes = new ArrayList<>();
            Set<Integer> seen = new HashSet<>();
            // An empty field means no votes; splitting it would give one empty entry, which fails
            // the three-part check.
            for (String entry : parts[3].isEmpty() ? new String[0] : parts[3].split(",", -1)) {
                String[] item = entry.split(":");
                // An eleventh entry rejects the payload instead of truncating it.
                if (item.length != 3 || votes.size() >= 10) {
                    return;
                }
                int id = Integer.parseInt(item[0]);
                int count = Integer.parseInt(item[1]);
                // A repeated id makes seen.add return false, which rejects the payload.
                if (id < 0 || id >= PALETTE.length || count < 1 || !seen.add(id) || !item[2].matches("[01]")) {
                    return;
                }
                votes.add(new Vote(id, count, item[2].equals("1")));
            }
            // List.sort is stable, so equal counts keep payload order.
            votes.sort(Comparator.comparingInt(Vote::count).reversed());
            COUNTS.put(parts[1], new Card(version, List.copyOf(votes)));
            while (COUNTS.size() > 300) {
                COUNTS.remove(COUNTS.keySet().iterator().next());
            }
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Places badges left to right in rows rowWidth wide (maxWidth minus both insets, at least 14)
     * and wraps when a badge would overflow. At most five votes get badges; the rest become hidden
     * behind "...". The last visible badge reserves room for "..." on its row, but only when the
     * two together fit within one row.
     */
    static Layout layout(String key, int maxWidth, ToIntFunction<String> measurer) {
        if (!valid(key)) {
            return NONE;
        }
        Card card = COUNTS.get(key);
        if (card == null || card.votes.isEmpty()) {
            return EMPTY;
        }
        int rowWidth = Math.max(BUTTON + 1, maxWidth - INSET * 2);
        int visible = Math.min(VISIBLE, card.votes.size());
        List<Vote> overflow = card.votes.subList(visible, card.votes.size());
        int moreWidth = Math.min(rowWidth, Math.max(BUTTON + 1, measurer.applyAsInt(MORE) + 4));
        List<Badge> result = new ArrayList<>(visible + (overflow.isEmpty() ? 0 : 1));
        int x = 0, row = 0;
        for (int i = 0; i < visible; i++) {
            Vote vote = card.votes.get(i);
            String count = Integer.toString(vote.count);
            int textWidth = Math.max(1, measurer.applyAsInt(count));
            // Count text shrinks below 0.84 only when it cannot fit beside the icon. For example,
            // rowWidth 100 and text width 20 give min(0.84, 87/20) = 0.84, so width is 13 +
            // ceil(16.8) = 30.
            float scale = Math.min(COUNT_SCALE,
                    (float) (rowWidth - BUTTON) / textWidth);
            int width = BUTTON + (int) Math.ceil(textWidth * scale);
            boolean lastVisibleWithOverflow = i == visible - 1 && !overflow.isEmpty();
            int requiredOverflow = lastVisibleWithOverflow
                    && width + BADGE_GAP + moreWidth <= rowWidth
                    ? BADGE_GAP + moreWidth : 0;
            // x > 0 lets a badge too wide for any row sit alone on the current row instead of
            // wrapping forever.
            if (x > 0 && x + width + requiredOverflow > rowWidth) {
                x = 0;
                row++;
            }
            result.add(new Badge(vote.id, count, x, row, width, scale, vote.mine));
            x += width + BADGE_GAP;
        }
        if (!overflow.isEmpty()) {
            if (x > 0 && x + moreWidth > rowWidth) {
                x = 0;
                row++;
            }
            // The "..." label shrinks to fit within moreWidth minus 2 but never scales above 1.
            float scale = Math.min(1.0f,
                    (float) (moreWidth - 2) / Math.max(1, measurer.applyAsInt(MORE)));
            result.add(new Badge(MORE_ID, MORE, x, row, moreWidth, scale, false));
        }
        // rows is the last row index plus one; hidden is a subList view of the card's list.
        return new Layout(List.copyOf(result), overflow, row + 1, true);
    }

    /**
     * Badges stack upward from carrierBottom, and height includes the picker strip when
     * interactive. Only interactive rendering records targets or shows the picker.
     */
    static void render(GuiGraphics g, Font font, String key, Layout layout, int left, int right,
            int carrierBottom, boolean interactive, boolean pickerOpen, double mouseX, double mouseY,
            int scissorTop, int scissorBottom, int alpha) {
        if (!layout.card) {
            return;
        }
        int top = carrierBottom - layout.height(interactive);
        for (Badge badge : layout.badges) {
            int buttonLeft = left + INSET + badge.x;
            int buttonTop = top + badge.row * ROW;
            Rect rect = new Rect(buttonLeft, buttonTop, buttonLeft + badge.width, buttonTop + ROW - 1);
            if (badge.id == MORE_ID) {
                drawMore(g, font, key, layout.hidden, rect, badge.textScale, interactive, mouseX, mouseY,
                        scissorTop, scissorBottom, alpha);
            } else {
                widget(g, font, rect, key, badge.id, badge.count, badge.textScale, badge.mine,
                        mouseX, mouseY, scissorTop, scissorBottom, alpha, interactive, TARGETS);
            }
        }
        if (interactive && pickerOpen) {
            // Picker scrolling restarts at id 0 when the picker moves to a different card.
            if (!key.equals(hoverKey)) {
                hoverKey = key;
                first = 0;
            }
            int pickerRight = right - 4;
            int pickerLeft = pickerRight - 4 * BUTTON;
            int pickerTop = carrierBottom - PICKER;
            int pickerBottom = Math.min(pickerTop + ROW, scissorBottom);
            // When clipping leaves no visible height, picker stays null, so scroll ignores it.
            if (pickerBottom <= Math.max(pickerTop, scissorTop)) {
                return;
            }
            // picker is the clipped area, so scroll only reacts over its visible part; widget
            // clips each button on its own.
            picker = new Rect(pickerLeft, Math.max(pickerTop, scissorTop), pickerRight, pickerBottom);
            for (int slot = 0; slot < 4; slot++) {
                // The slots wrap around the palette; first 14 shows ids 14, 15, 0 and 1.
                int id = (first + slot) % PALETTE.length;
                int buttonLeft = pickerLeft + slot * BUTTON;
                widget(g, font, new Rect(buttonLeft, pickerTop, buttonLeft + BUTTON, pickerTop + ROW),
                        key, id, null, 1.0f, false, mouseX, mouseY, scissorTop, scissorBottom, alpha,
                        true, TARGETS);
            }
        }
    }

    /**
     * Draws the "..." label centred in the badge and records its clipped rect as a MORE_ID target.
     * For the open card, it also sets activeOverflow with the hidden votes and that rect.
     */
    private static void drawMore(GuiGraphics g, Font font, String key, List<Vote> votes, Rect rect,
            float scale, boolean interactive, double mouseX, double mouseY, int scissorTop,
            int scissorBottom, int alpha) {
        int top = Math.max(scissorTop, rect.top);
        int bottom = Math.min(scissorBottom, rect.bottom);
        if (bottom <= top) {
            return;
        }
        Rect clipped = new Rect(rect.left, top, rect.right, bottom);
        boolean open = interactive && openCard.equals(key);
        boolean hot = interactive && (clipped.hit(mouseX, mouseY) || open);
        int color = hot ? 0xFFE1BB : 0xD9D6E4;
        drawLabel(g, font, MORE, rect.left + (rect.right - rect.left
                - font.m_92895_(MORE) * scale) * 0.5f, rect.top
                + (BUTTON - 1 - font.f_92710_ * scale) * 0.5f, scale, (alpha << 24) | color);
        if (interactive) {
            TARGETS.add(new Target(key, MORE_ID, clipped));
            if (open) {
                activeOverflow = new Overflow(clipped, votes);
            }
        }
    }

    /**
     * Depends on activeOverflow set by drawMore earlier in the same frame; if the open card's
     * "..." was not drawn, the menu closes. The menu goes above the trigger when its top would be
     * at least 3, otherwise below, and is then clamped inside a 3-pixel screen margin.
     */
    static void renderOverflow(GuiGraphics g, Font font, int screenWidth, int screenHeight,
            double mouseX, double mouseY) {
        if (activeOverflow == null) {
            dismiss();
            return;
        }
        List<Vote> votes = activeOverflow.votes;
        Rect trigger = activeOverflow.trigger;
        int width = Math.min(screenWidth - 6,
                Math.max(font.m_92895_(TITLE) + BUTTON + 5, 98));
        int height = 5 + 14 + votes.size() * ROW;
        // On a screen too small for the menu, it returns without dismissing and menu stays null,
        // so covers() is false.
        if (width < 30 || screenHeight < height + 6) {
            return;
        }
        int left = Math.max(3, Math.min(trigger.left, screenWidth - width - 3));
        int above = trigger.top - height - 4;
        int top = Math.max(3, Math.min(above >= 3 ? above : trigger.bottom + 3,
                screenHeight - height - 3));
        menu = new Rect(left, top, left + width, top + height);
        g.m_280168_().m_85836_();
        try {
            g.m_280168_().m_252880_(0.0f, 0.0f, 260.0f);
            g.m_280509_(left + 2, top + 2, left + width + 2, top + height + 2, 0x90080912);
            g.m_280509_(left, top, left + width, top + height, 0xFC211E34);
            g.m_280637_(left, top, width, height, 0xFF524968);
            g.m_280056_(font, TITLE, left + INSET + 2, top + 5, 0xFFEDE6FF, false);
            g.m_280509_(left + INSET + 1, top + 15, left + width - INSET - 1, top + 16, 0xFF524968);
            int y = top + 18;
            for (Vote vote : votes) {
                Rect row = new Rect(left + INSET + 2, y, left + width - INSET - 1, y + ROW - 1);
                if (row.hit(mouseX, mouseY)) {
                    g.m_280509_(row.left - 1, row.top, row.right, row.bottom, 0x7E554675);
                }
                // Rows are clipped to the menu's own bounds and recorded in MENU_TARGETS under the
                // open card's key.
                widget(g, font, row, openCard, vote.id, Integer.toString(vote.count), COUNT_SCALE,
                        vote.mine, mouseX, mouseY, top, top + height, 255, true, MENU_TARGETS);
                y += ROW;
            }
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    /**
     * The icon is BUTTON-3 pixels with offset 1, or BUTTON-1 with offset 0 when hovered, inside
     * the button square, and the count is drawn right of it. Clipping skips only fully hidden
     * widgets and narrows the recorded hit rect; drawing uses the unclipped rect.
     */
    private static void widget(GuiGraphics g, Font font, Rect rect, String key, int id,
            String count, float scale, boolean mine, double mouseX, double mouseY, int scissorTop,
            int scissorBottom, int alpha, boolean interactive, List<Target> targets) {
        int top = Math.max(scissorTop, rect.top);
        int bottom = Math.min(scissorBottom, rect.bottom);
        if (bottom <= top) {
            return;
        }
        Rect clipped = new Rect(rect.left, top, rect.right, bottom);
        boolean hot = interactive && clipped.hit(mouseX, mouseY);
        int media = hot ? BUTTON - 1 : BUTTON - 3;
        int offset = (BUTTON - 1 - media) / 2;
        AlveMexChatMedia.MediaDefinition definition = AlveMexChatMedia.fromShortCode(PALETTE[id]);
        if (definition != null) {
            g.m_280246_(1.0f, 1.0f, 1.0f, alpha / 255.0f);
            try {
                AlveMexChatMedia.drawMedia(g, definition, rect.left + offset, rect.top + offset, media, media);
            } finally {
                g.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        if (count != null) {
            int textColor = mine ? 0xDEC5FF : 0xF9F1FF;
            drawLabel(g, font, count, rect.left + BUTTON, rect.top
                    + (BUTTON - 1 - font.f_92710_ * scale) * 0.5f, scale,
                    (alpha << 24) | textColor);
        }
        if (interactive) {
            targets.add(new Target(key, id, clipped));
        }
    }

    private static void drawLabel(GuiGraphics g, Font font, String text, float x, float y,
            float scale, int color) {
        g.m_280168_().m_85836_();
        try {
            g.m_280168_().m_252880_(x, y, 0.0f);
            g.m_280168_().m_85841_(scale, scale, 1.0f);
            g.m_280056_(font, text, 0, 0, color, true);
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Scrolling over the open menu is consumed with no effect. Over the picker, a negative amount
     * moves one entry forward and a positive one moves back, wrapping, so first 0 scrolled up
     * becomes 15.
     */
    static boolean scroll(double mouseX, double mouseY, double amount) {
        if (covers(mouseX, mouseY)) {
            return true;
        }
        if (picker == null || !picker.hit(mouseX, mouseY) || amount == 0.0) {
            return false;
        }
        first = Math.floorMod(first + (amount < 0 ? 1 : -1), PALETTE.length);
        return true;
    }

    static boolean click(double mouseX, double mouseY, int button) {
        return click(mouseX, mouseY, button, AlveMexChatWire::send);
    }

    /**
     * Only button 0 is handled. Inside the menu every click is consumed, and a hit row sends its
     * reaction while the menu stays open. Elsewhere the open menu closes first, so clicking the
     * open card's "..." again leaves it closed. Returns whether anything was hit.
     */
    static boolean click(double mouseX, double mouseY, int button, Consumer<String> sender) {
        if (button != 0) {
            return false;
        }
        if (covers(mouseX, mouseY)) {
            for (Target target : MENU_TARGETS) {
                if (target.rect.hit(mouseX, mouseY)) {
                    sender.accept("STR|" + target.card + "|" + target.emoji);
                    break;
                }
            }
            return true;
        }
        String previouslyOpen = openCard;
        dismiss();
        // Scans from the end, so the last-drawn target wins where rectangles overlap.
        for (int i = TARGETS.size() - 1; i >= 0; i--) {
            Target target = TARGETS.get(i);
            if (target.rect.hit(mouseX, mouseY)) {
                if (target.emoji == MORE_ID) {
                    if (!target.card.equals(previouslyOpen)) {
                        openCard = target.card;
                    }
                } else {
                    sender.accept("STR|" + target.card + "|" + target.emoji);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * version lets update ignore out-of-order payloads.
     */
    private record Card(int version, List<Vote> votes) {}

    record Badge(int id, String count, int x, int row, int width, float textScale, boolean mine) {}

    /**
     * card is false only for NONE, so height() adds the picker strip to EMPTY cards but never to
     * invalid keys.
     */
    record Layout(List<Badge> badges, List<Vote> hidden, int rows, boolean card) {
        int height(boolean showPicker) {
            return rows * ROW + (showPicker && card ? PICKER : 0);
        }
    }
}
