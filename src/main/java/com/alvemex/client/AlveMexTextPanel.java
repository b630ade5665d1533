/*
 * Implements a client-side chat text styling panel: it draws a scaled editor over the chat screen,
 * turns mouse input into edits of shared static style state, and syncs that state with the server
 * over a custom payload channel. Opening starts with requestOpen, which sends a nonce-tagged
 * permission request; pollPermission retries it and onPermissionPayload answers it, deciding
 * whether the chat screen opens the panel and loading the server snapshot. Edits go through
 * select, pickWheel and pickBrightness into markDirty, which bumps revision and schedules a save.
 * pollPermission then calls sendProfile once the quiet period passes, and the nonce in the
 * server's PROFILE reply either clears or reschedules that save. All layout goes through place,
 * which must run before px, py, size and hit so they use the current screen's origin and scale.
 */
package com.alvemex.client;

import io.netty.buffer.Unpooled;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only static state, so one draft and one handshake exist per client; the private
 * constructor prevents instances.
 */
final class AlveMexTextPanel {
    private static final String BASE = "textures/gui/text_panel/";
    /**
     * ARGB constants with the alpha in the top byte; the translucent fills such as OPTION_FILL and
     * OPTION_HOVER blend over the background texture.
     */
    private static final int TEXT_COLOR = 0xFF3A3379;
    private static final int TEXT_SELECTED = 0xFFF8F7FF;
    private static final int OPTION_FILL = 0x349B87F1;
    private static final int OPTION_HOVER = 0x18FFFFFF;
    private static final int BUTTON_FILL = 0xFF8E7BE5;
    private static final int BUTTON_HOVER_FILL = 0xFFA391F4;
    private static final int BUTTON_RESTORE_FILL = 0xFFE7E0FF;
    private static final int BUTTON_RESTORE_HOVER = 0xFFF1ECFF;
    /**
     * Plain RGB without alpha, one entry per gradient slot; the array is cloned where it is
     * assigned, so edits to colors never touch these defaults.
     */
    private static final int[] DEFAULT_COLORS = {0x00F3F3FF, 0x009863E7, 0x00FFC978, 0x0079E9FF};
    private static final int DEFAULT_COLOR_COUNT = 1;
    private static final boolean DEFAULT_RAINBOW = false;
    private static final int DEFAULT_FLAGS = 0;
    private static final int DEFAULT_FONT = 0;
    private static final int DEFAULT_ANIMATION = 0;
    /**
     * -1 means no effect or background; code checks for >= 0 before indexing EFFECT_IDS or the
     * background IDS.
     */
    private static final int DEFAULT_EFFECT = -1;
    private static final int DEFAULT_BACKGROUND = -1;

    /**
     * Builds a location in the alvemex namespace under BASE, e.g. tex("fechar") gives
     * textures/gui/text_panel/fechar.png.
     */
    private static ResourceLocation tex(String name) { return new ResourceLocation("alvemex", BASE + name + ".png"); }
    private static final ResourceLocation BACKGROUND = tex("painel-texto"), WHEEL = tex("wheel_smooth"), CLOSE = tex("fechar"), CLOSE_HOVER = tex("fechar-hover");
    /**
     * Tab labels and tooltips share indices with category; indices 3 to 5 are the premium tabs.
     */
    private static final String[] CATEGORIES = {"Cor", "Formato", "Fonte", "Animação", "Efeitos", "Fundo"};
    private static final String[] CATEGORY_TIP = {"Texto Colorido", "Formato de Texto", "Fonte", "Animações de Texto", "Efeitos no Card", "Fundos do Card"};
    private static final String[] FONTS = AlveMexChatStyles.FONTS;
    static final String[] ANIMATIONS = AlveMexChatStyles.ANIMATIONS;
    static final String[] EFFECTS = {"Poção", "Beacon", "Redstone", "Ender", "Encantamento", "Totem", "Ametista", "Sculk", "Chamas", "Almas", "Lava", "Bolhas", "Neve", "Portal", "Corações", "Mel", "Explosão"};
    private static final String[] ANIMATION_IDS = AlveMexChatStyles.ANIMATION_IDS;
    /**
     * Wire ids parallel to EFFECTS, both 17 entries, so an effect index maps to its id by position
     * in sendProfile and previewLong, and back through indexOf when a snapshot loads.
     */
    private static final String[] EFFECT_IDS = {"aura","neon","border","comet","star","pulse","prism","sculk","flame","soul","lava","bubble","snow","portal","heart","honey","explosion"};

    /**
     * Permission handshake state: permissionKnown becomes true after the first accepted PROFILE
     * reply, and pendingOpen stays true only while a request nonce is awaiting an answer.
     */
    private static boolean permissionKnown, canOpen, canPremium, pendingOpen;
    private static long permissionRequestTime;
    private static String permissionNonce;
    private static int permissionAttempts;
    /**
     * While pending, a permission request is resent every 1600 ms, giving up after three sends in
     * total.
     */
    private static final long PERMISSION_RETRY_MS = 1600;
    private static final int MAX_PERMISSION_ATTEMPTS = 3;
    /**
     * Save pipeline state: applyNonce and queuedPacket are non-null only while a save awaits
     * confirmation; revision counts local edits and sentRevision records the revision the
     * in-flight packet carried; dueAt is when the next automatic save may fire, with 0 meaning
     * none is scheduled.
     */
    private static String applyNonce, queuedPacket;
    private static long applyUntil, dueAt, revision, sentRevision;
    private static int attempts;
    private static boolean resetDraft;
    /**
     * QUIET_MS debounces edits before an automatic save; RETRY_MS is the wait for confirmation
     * before a save packet is transmitted again.
     */
    private static final long QUIET_MS = 600, RETRY_MS = 1700;
    private static String status = "";
    /**
     * Current draft: four RGB slots, of which colorCount feed the gradient, plus a format bitmask
     * whose bits 0 to 3 follow the order of the four format rows.
     */
    private static int[] colors = DEFAULT_COLORS.clone();
    private static int colorCount = DEFAULT_COLOR_COUNT;
    private static boolean rainbow = DEFAULT_RAINBOW, premiumGradient;
    /**
     * activeColor indexes colors and picks the slot edited by the wheel and the brightness bar.
     */
    private static int flags = DEFAULT_FLAGS, font = DEFAULT_FONT, animation = DEFAULT_ANIMATION, effect = DEFAULT_EFFECT, background = DEFAULT_BACKGROUND, activeColor;
    /**
     * Page indices for the font, animation and effect lists, seven options per page.
     */
    private static int category, animationPage, fontPage, effectPage;
    /**
     * HSB brightness of the active color, kept between 0.07 and 1 when set from the bar.
     */
    private static float brightness = 1F;
    private static boolean draggingWheel, draggingBrightness, dirty;
    /**
     * Panel origin and scale computed by place for the current screen size.
     */
    private static int sx, sy;
    private static float scale;

    private AlveMexTextPanel() {}
    /**
     * The animation, effect and background tabs (3, 4, 5) require the premium flag.
     */
    static boolean premiumCategory(int tab) { return tab >= 3 && tab <= 5; }
    /**
     * Premium applies only after a server reply has granted both flags; canPremium is already
     * forced false whenever canOpen is false.
     */
    static boolean premiumGranted() { return permissionKnown && canOpen && canPremium; }
    /**
     * Resets all handshake, save and draft state; restoreDefaults(false) marks the draft dirty, so
     * dirty is cleared after it to avoid an automatic save.
     */
    static void clearPermissionState() { eraseRequest(); sentRevision = revision = dueAt = 0; resetDraft = false; status = ""; restoreDefaults(false); dirty = false; permissionKnown = canOpen = canPremium = pendingOpen = false; permissionNonce = null; permissionAttempts = 0; }
    /**
     * Refuses to start when any of the three client checks fails, showing an overlay message if
     * possible. Otherwise it creates a fresh nonce and sends the first request, so replies
     * carrying older nonces are then ignored.
     */
    static void requestOpen() { Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.f_91074_ == null || minecraft.m_91403_() == null || minecraft.m_91091_()) { if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(Component.m_237113_("§cPainel Texto requer o plugin AlveMexChat no servidor."), true); return; } pendingOpen = true; permissionNonce = newNonce(); permissionAttempts = 0; sendPermissionRequest(); }
    /**
     * Meant to be called repeatedly; it drives three timers. An unconfirmed save is retransmitted
     * after RETRY_MS until four sends have been made, then dropped and left dirty with dueAt at
     * Long.MAX_VALUE, so only a new edit, Aplicar or close schedules another. With no save in
     * flight, a dirty draft is sent once dueAt passes and no drag is active. Finally, a pending
     * permission request is cancelled if the chat screen is gone, or otherwise resent every 1600
     * ms up to three sends.
     */
    static void pollPermission() { long now = System.currentTimeMillis(); if (applyNonce != null && now >= applyUntil) { if (attempts < 4) transmit(); else { eraseRequest(); status = "Sem confirmação. Use Aplicar"; dirty = true; dueAt = Long.MAX_VALUE; } } else if (applyNonce == null && dirty && dueAt > 0 && now >= dueAt && !draggingWheel && !draggingBrightness) sendProfile(resetDraft); if (!pendingOpen) return; net.minecraft.client.gui.screens.Screen current = Minecraft.m_91087_().f_91080_; if (!(current instanceof AlveMexChatScreen) || Minecraft.m_91087_().m_91403_() == null) { pendingOpen = false; return; } if (System.currentTimeMillis() - permissionRequestTime < PERMISSION_RETRY_MS) return; if (permissionAttempts < MAX_PERMISSION_ATTEMPTS) sendPermissionRequest(); else { pendingOpen = false; System.err.println("[AlveMex] Permissão do painel Texto: resposta do servidor não recebida."); } }
    // Registers the channel, then asks the server for the profile tagged with the request nonce.
    private static void sendPermissionRequest() { Minecraft minecraft = Minecraft.m_91087_(); if (!pendingOpen || minecraft.m_91403_() == null || permissionNonce == null) return; permissionRequestTime = System.currentTimeMillis(); permissionAttempts++; try { FriendlyByteBuf register = new FriendlyByteBuf(Unpooled.buffer()); register.writeBytes("alvemex:text".getBytes(StandardCharsets.UTF_8)); minecraft.m_91403_().m_104955_(new ServerboundCustomPayloadPacket(new ResourceLocation("minecraft", "register"), register)); FriendlyByteBuf request = new FriendlyByteBuf(Unpooled.buffer()); request.writeBytes(("STP2?" + permissionNonce).getBytes(StandardCharsets.UTF_8)); minecraft.m_91403_().m_104955_(new ServerboundCustomPayloadPacket(new ResourceLocation("alvemex", "text"), request)); } catch (Exception ignored) {} }
    /**
     * Sixteen hex characters taken from a random UUID, used to match server replies to the request
     * or save that caused them.
     */
    private static String newNonce() { return UUID.randomUUID().toString().replace("-", "").substring(0, 16); }
    // Payload layout: PROFILE|nonce|canOpen|canPremium|backgroundId|snapshot
    static void onPermissionPayload(String payload) { if (payload == null) return; if (payload.startsWith("PROFILE_ERROR|")) { if (Objects.equals(applyNonce, payload.substring("PROFILE_ERROR|".length()))) status = "Tentando salvar novamente…"; return; } if (!payload.startsWith("PROFILE|")) return; String[] parts = payload.split("\\|", 6); if (parts.length != 6 || !parts[2].matches("[01]") || !parts[3].matches("[01]")) return; String nonce = parts[1], backgroundId = parts[4]; boolean reset = nonce.equals("reset"), request = pendingOpen && nonce.equals(permissionNonce), apply = nonce.equals(applyNonce); if (!reset && !request && !apply) return; boolean wasOpen = canOpen, wasPremium = canPremium, hadPermission = permissionKnown; if (request) { pendingOpen = false; permissionNonce = null; } permissionKnown = true; canOpen = parts[2].equals("1"); canPremium = canOpen && parts[3].equals("1"); boolean revoked = hadPermission && ((wasOpen && !canOpen) || (wasPremium && !canPremium)); if (reset || revoked) { eraseRequest(); dueAt = 0; resetDraft = false; loadSnapshot(parts[5], backgroundId); status = "Perfil redefinido"; } else if (apply) { eraseRequest(); if (revision == sentRevision) { dirty = false; resetDraft = false; dueAt = 0; status = "Salvo no servidor"; } else { status = "Salvando alterações…"; dueAt = System.currentTimeMillis(); } } else if (!dirty && applyNonce == null) { loadSnapshot(parts[5], backgroundId); status = ""; } if (Minecraft.m_91087_().f_91080_ instanceof AlveMexChatScreen chat) { if (!canOpen) { chat.closeTextPanelAfterPermissionLoss(); if (request && Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("§cVocê precisa da permissão alvemex.vip.use."), true); } else if (request) chat.openTextPanelAfterPermission(); } }
    // Snapshot layout: colors|colorCount|rainbow|flags|font|animation|effect, or "-" for defaults.
    private static void loadSnapshot(String raw, String backgroundId) { restoreDefaults(false); if (!raw.equals("-")) try { String[] profile = raw.split("\\|", -1); if (profile.length != 7) throw new IllegalArgumentException(); String[] gradient = profile[0].split(",", -1); if (gradient.length != 4) throw new IllegalArgumentException(); for (int i = 0; i < 4; i++) { if (!gradient[i].matches("[0-9a-fA-F]{6}")) throw new IllegalArgumentException(); colors[i] = Integer.parseInt(gradient[i], 16); } colorCount = clamp(Integer.parseInt(profile[1]), 1, 4); rainbow = profile[2].equals("1"); flags = clamp(Integer.parseInt(profile[3]), 0, 15); font = clamp(Integer.parseInt(profile[4]), 0, FONTS.length - 1); if (premiumGranted()) { premiumGradient = profile[5].startsWith("gp_"); String animationId = premiumGradient ? profile[5].substring(3) : profile[5]; animation = Math.max(0, Arrays.asList(ANIMATION_IDS).indexOf(animationId)); effect = Arrays.asList(EFFECT_IDS).indexOf(profile[6]); } } catch (RuntimeException ignored) { restoreDefaults(false); } if (premiumGranted()) background = Arrays.asList(AlveMexChatBackgrounds.IDS).indexOf(backgroundId); syncBrightnessFromActiveColor(); dirty = false; }
    /**
     * Rewrites prefixed system messages into PROFILE| or PROFILE_ERROR| payloads and hands them to
     * AlveMexTextPanelAccess.receivePermission. Returns true for the profile, profile error and
     * permission prefixes and false for anything else; the permission prefix is recognised without
     * being forwarded.
     */
    static boolean onPermissionSystemMessage(String raw) { if (raw == null) return false; if (raw.startsWith("STF_TEXT_PROFILE|")) { AlveMexTextPanelAccess.receivePermission("PROFILE|" + raw.substring("STF_TEXT_PROFILE|".length())); return true; } if (raw.startsWith("STF_TEXT_PROFILE_ERROR|")) { AlveMexTextPanelAccess.receivePermission("PROFILE_ERROR|" + raw.substring("STF_TEXT_PROFILE_ERROR|".length())); return true; } return raw.startsWith("STF_TEXT_PERMISSION|"); }

    /**
     * Starts on the color tab and jumps each list to the page holding the current choice, e.g.
     * font 9 gives page 9 / 7 = 1; effect -1 divides to 0, and Math.max keeps it there.
     */
    static void open() { category = 0; fontPage = font / 7; animationPage = animation / 7; effectPage = Math.max(0, effect / 7); draggingBrightness = draggingWheel = false; syncBrightnessFromActiveColor(); }
    /**
     * Flushes a dirty draft immediately on close; if a save is still in flight, setting dueAt to
     * now lets pollPermission send once that save clears.
     */
    static void close() { draggingBrightness = draggingWheel = false; if (dirty) { dueAt = System.currentTimeMillis(); if (applyNonce == null) sendProfile(resetDraft); } }
    /**
     * Hit test for the whole panel body, given in base coordinates that rect scales through place.
     */
    static boolean contains(double mx, double my, int w, int h) { return rect(w, h, 13, 5, 247, 205).contains(mx, my); }
    /**
     * Same as the save part of close, without ending drags: it requests a save now, or leaves
     * dueAt at now for pollPermission when a save is already pending.
     */
    private static void apply() { dueAt = System.currentTimeMillis(); if (applyNonce == null) sendProfile(resetDraft); }
    /**
     * Forgets the in-flight save so the next sendProfile is allowed to run.
     */
    private static void eraseRequest() { queuedPacket = applyNonce = null; applyUntil = attempts = 0; }
    /**
     * Each call counts as one attempt and pushes the confirmation deadline 1700 ms ahead.
     */
    private static void transmit() { if (queuedPacket == null) return; AlveMexChatWire.send(queuedPacket, true); applyUntil = System.currentTimeMillis() + RETRY_MS; attempts++; }
    /**
     * Builds ST2|nonce|background|snapshot. The snapshot is '-' for a reset, or else
     * colors|colorCount|rainbow|flags|font|animation|effect, with colors as four six-digit
     * uppercase hex values. Premium fields are sent as none unless premium is granted. Recording
     * sentRevision lets the confirmation compare it with revision to tell whether edits arrived
     * meanwhile. Example: the defaults give F3F3FF,9863E7,FFC978,79E9FF|1|0|0|0.
     */
    private static void sendProfile(boolean reset) { if (!permissionKnown || !canOpen || applyNonce != null) return; Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.m_91403_() == null || minecraft.f_91074_ == null) return; String nonce = newNonce(), backgroundId = premiumGranted() && !reset && background >= 0 ? AlveMexChatBackgrounds.IDS[background] : "none"; StringBuilder packet = new StringBuilder("ST2|").append(nonce).append('|').append(backgroundId).append('|'); if (reset) packet.append('-'); else { for (int i = 0; i < 4; i++) { if (i > 0) packet.append(','); packet.append(String.format(Locale.ROOT, "%06X", colors[i])); } packet.append('|').append(colorCount).append('|').append(rainbow ? 1 : 0).append('|').append(flags).append('|').append(font).append('|').append(premiumGranted() ? animationToken(animation, premiumGradient) : "none").append('|').append(premiumGranted() && effect >= 0 ? EFFECT_IDS[effect] : "none"); } applyNonce = nonce; queuedPacket = packet.toString(); sentRevision = revision; attempts = 0; status = "Salvando…"; transmit(); }
    /**
     * Always leaves the draft dirty. With manual set, it also marks the draft as a reset, bumps
     * revision, and sends a reset packet at once when no save is in flight.
     */
    private static void restoreDefaults(boolean manual) { colors = DEFAULT_COLORS.clone(); colorCount = DEFAULT_COLOR_COUNT; rainbow = DEFAULT_RAINBOW; premiumGradient = false; flags = DEFAULT_FLAGS; font = DEFAULT_FONT; animation = DEFAULT_ANIMATION; effect = DEFAULT_EFFECT; background = DEFAULT_BACKGROUND; activeColor = 0; animationPage = fontPage = effectPage = 0; syncBrightnessFromActiveColor(); dirty = true; if (manual) { resetDraft = true; revision++; dueAt = System.currentTimeMillis(); if (applyNonce == null) sendProfile(true); } }
    /**
     * Every edit clears resetDraft, so a later save sends the draft instead of '-', and pushes
     * dueAt 600 ms out, so continuous edits keep postponing the automatic save.
     */
    private static void markDirty() { dirty = true; resetDraft = false; revision++; status = ""; dueAt = System.currentTimeMillis() + QUIET_MS; }
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    /**
     * Half-open rectangle in screen pixels: the right and bottom edges are excluded.
     */
    private record Rect(int x, int y, int w, int h) { boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; } }
    /**
     * Fits the 276 by 219 base layout within the screen minus a 12 pixel margin per side, clamps
     * the scale to 0.55 to 1.75, and centres the panel. Example: a 576 by 462 screen gives
     * min(552/276, 438/219) = 2, clamped to 1.75, so the panel is 483 by 383 with sx = 46 and sy =
     * 39.
     */
    private static void place(int screenWidth, int screenHeight) {
        scale = Math.max(0.55F, Math.min(1.75F, Math.min((screenWidth - 24) / 276F, (screenHeight - 24) / 219F)));
        sx = (screenWidth - Math.round(276 * scale)) / 2;
        sy = (screenHeight - Math.round(219 * scale)) / 2;
    }
    /**
     * Maps base layout coordinates to screen pixels; valid only after place has run for the
     * current screen.
     */
    private static int px(int x) { return sx + Math.round(x * scale); }
    private static int py(int y) { return sy + Math.round(y * scale); }
    /**
     * Scaled lengths never drop below one pixel.
     */
    private static int size(int value) { return Math.max(1, Math.round(value * scale)); }
    private static Rect rect(int screenWidth, int screenHeight, int x, int y, int width, int height) { place(screenWidth, screenHeight); return new Rect(px(x), py(y), size(width), size(height)); }
    /**
     * Tests against the scaled edges themselves rather than origin plus scaled size, so a hit
     * region lines up with rectangles drawn from px and py of both edges.
     */
    private static boolean hit(double mx, double my, int x, int y, int width, int height) { return mx >= px(x) && mx < px(x + width) && my >= py(y) && my < py(y + height); }
    /**
     * Stretches a full 276 by 219 texture over the whole scaled panel; used for the background and
     * both close-button images.
     */
    private static void texture(GuiGraphics g, ResourceLocation resource) { g.m_280411_(resource, sx, sy, Math.round(276 * scale), Math.round(219 * scale), 0, 0, 276, 219, 276, 219); }
    /**
     * Scales around the text origin inside a push and pop of the pose stack, so size multiplies
     * the panel scale without leaking into later drawing.
     */
    private static void text(GuiGraphics g, String value, int x, int y, int color, float size) { g.m_280168_().m_85836_(); g.m_280168_().m_252880_(px(x), py(y), 0); g.m_280168_().m_85841_(size * scale, size * scale, 1); g.m_280056_(Minecraft.m_91087_().f_91062_, value, 0, 0, color, false); g.m_280168_().m_85849_(); }
    /**
     * Picks the smaller of base and the factor that fits the label into width minus 2, then
     * centres it horizontally and shifts it up by 4 scaled units. Example: a 50 px label with
     * width 26 and base 0.6 gets 24 / 50 = 0.48.
     */
    private static void centered(GuiGraphics g, String label, float cx, float y, int color, float width, float base) { Font font = Minecraft.m_91087_().f_91062_; int labelWidth = font.m_92895_(label); float factor = Math.min(base, (width - 2) / Math.max(1, labelWidth)); text(g, label, Math.round(cx - labelWidth * factor / 2), Math.round(y - 4 * factor), color, factor); }
    // Draws a metallic strip with a moving highlight column.
    private static void premiumMetal(GuiGraphics g, int x, int y, int width, int height, boolean active, boolean hover, long time, int phase) { float sweep = x - 5 + (width + 10) * ((time + phase) % 2200L / 2200F); int top=py(y), right=px(x+width), bottom=py(y+height); g.m_280509_(px(x), top, right, bottom, active ? 0xEEFF42BD : 0xAEFF42BD); for (int i = 1; i < width - 1; i++) { float highlight = Math.max(0, 1 - Math.abs((x + i) - sweep) / 6F); float ripple = (float) (0.10 + 0.07 * Math.sin((i + phase) * 0.22)); int red = 255; int green = Math.min(245, Math.round(66 + 106 * highlight + 22 * ripple)); int blue = Math.min(250, Math.round(189 + 42 * highlight)); g.m_280509_(px(x+i), py(y+1), px(x+i+1), py(y+height-1), (active || hover ? 0xFF000000 : 0xD9000000) | red << 16 | green << 8 | blue); } g.m_280509_(px(x), top, right, py(y+1), 0x88FFE2F6); g.m_280509_(px(x), py(y+height-1), right, bottom, 0xB9BF247F); if (active || hover) g.m_280509_(px(x), top, right, bottom, 0x15FFFFFF); }

    /**
     * Draws in a fixed order: textures, tabs, color picker, option rows, pager, long preview and
     * buttons, then the tab tooltip last so it sits on top.
     */
    static void render(GuiGraphics g, int screenWidth, int screenHeight, int mx, int my, String draft) {
        place(screenWidth, screenHeight); texture(g, BACKGROUND); texture(g, hit(mx, my, 244, 10, 11, 11) ? CLOSE_HOVER : CLOSE);
        // Left edges of the six 28-unit tabs, repeated in click; both lists must stay in step.
        int[] tabs = {48, 79, 110, 141, 172, 203};
        // Premium tabs get the animated metal strip, with a per-tab phase offset, plus a small
        // marker while premium is not granted; ordinary tabs get a fill only when active or
        // hovered.
        for (int i = 0; i < CATEGORIES.length; i++) { boolean active = category == i, hover = hit(mx, my, tabs[i], 38, 28, 8); if (premiumCategory(i)) { premiumMetal(g, tabs[i], 38, 28, 8, active, hover, System.currentTimeMillis(), i * 431); centered(g, CATEGORIES[i], tabs[i] + 14F, 42, 0xFF5A1748, 26, .57F); if (!premiumGranted()) centered(g, "✦", tabs[i] + 25F, 39, 0xFF8C3976, 6, .34F); } else { if (active) g.m_280509_(px(tabs[i]), py(38), px(tabs[i] + 28), py(46), 0x529986F6); else if (hover) g.m_280509_(px(tabs[i]), py(38), px(tabs[i] + 28), py(46), 0x1CFFFFFF); centered(g, CATEGORIES[i], tabs[i] + 14F, 42, TEXT_COLOR, 26, .60F); } }
        // The wheel marker inverts pickWheel: hue becomes an angle measured from the top, and
        // saturation a radius of up to 30 units from the centre (67, 107). The bar below shows 64
        // brightness steps of the same hue and saturation. The status line shows the status text
        // first, then the pending notice.
        text(g, "Prévia", 27, 52, TEXT_COLOR, .66F); preview(g, draft); g.m_280411_(WHEEL, px(34), py(74), size(67), size(67), 0, 0, 256, 256, 256, 256); int color=colors[activeColor]; float[] hsb=Color.RGBtoHSB(color>>16&255, color>>8&255, color&255, null); double angle=hsb[0]*Math.PI*2-Math.PI/2, radius=30*hsb[1]; int ix=px(67)+Math.round((float)(Math.cos(angle)*radius*scale)), iy=py(107)+Math.round((float)(Math.sin(angle)*radius*scale)); g.m_280509_(ix-3,iy-3,ix+4,iy+4,0xF4FFFFFF); g.m_280509_(ix-1,iy-1,ix+2,iy+2,0xFF151127); int barY=py(145), barH=Math.max(4,size(6)); for(int i=0;i<64;i++){ int rgb=Color.HSBtoRGB(hsb[0],hsb[1],i/63F)&0xFFFFFF; g.m_280509_(px(35+i),barY,px(36+i),barY+barH,0xFF000000|rgb);} int markerX=px(35+Math.round(brightness*63)); g.m_280509_(markerX,barY-2,markerX+Math.max(1,size(1)),barY+barH+2,0xFFFFFFFF); g.m_280509_(px(35),py(156),px(99),py(163),0xFF000000|color); g.m_280509_(px(35),py(164),px(99),py(165),OPTION_HOVER); text(g, "Cor " + (activeColor + 1) + "/4", 34, 169, TEXT_COLOR, .64F); text(g,!status.isBlank()?status:dirty?"Alterações pendentes":"Mensagem no chat", 34, 177, dirty ? 0xFF6556C4 : TEXT_COLOR, .62F);
        String[] rows = options();
        // All seven row slots are walked even when fewer options exist, so highlights and labels
        // are guarded by rows.length; row 6 on the color tab is always drawn as the premium strip.
        for (int i=0;i<7;i++){ int y=60+i*16; boolean hover=hit(mx,my,148,y,94,12), selected=isSelected(i); if(category==0&&i==6){ premiumMetal(g,148,y,94,12,selected,hover,System.currentTimeMillis(),1724); centered(g,rows[i],195,y+5.5F,0xFF5A1748,90,.65F);} else { if(selected) g.m_280509_(px(148),py(y),px(242),py(y+12),OPTION_FILL); else if(hover&&i<rows.length) g.m_280509_(px(148),py(y),px(242),py(y+12),OPTION_HOVER); if(i<rows.length) centered(g,rows[i],195,y+5.5F,TEXT_COLOR,90,.65F);} }
        // The pager shows only on the font, animation and effect tabs, the same range that click
        // and scroll accept.
        if(category>=2&&category<=4){int page=pageIndex(),total=pageCount(); centered(g,"<",167,178,TEXT_COLOR,14,.67F); centered(g,(page+1)+"/"+total,195,178,TEXT_COLOR,28,.64F); centered(g,">",224,178,TEXT_COLOR,14,.67F);} previewLong(g,draft); renderActionButtons(g,mx,my);
        // Only the first hovered tab shows its tooltip.
        for(int i=0;i<CATEGORIES.length;i++) if(hit(mx,my,tabs[i],38,28,8)) { g.m_280557_(Minecraft.m_91087_().f_91062_,Component.m_237113_(CATEGORY_TIP[i]),mx,my); break; }
    }
    /**
     * Button hitboxes come from applyRect and restoreRect, the same rectangles click tests, and
     * each button gets a dark one-pixel bottom edge.
     */
    private static void renderActionButtons(GuiGraphics g, int mx, int my) { Rect apply = applyRect(), restore = restoreRect(); boolean applyHover = apply.contains(mx, my), restoreHover = restore.contains(mx, my); g.m_280509_(apply.x(), apply.y(), apply.x() + apply.w(), apply.y() + apply.h(), applyHover ? BUTTON_HOVER_FILL : BUTTON_FILL); g.m_280509_(apply.x(), apply.y() + apply.h() - Math.max(1, size(1)), apply.x() + apply.w(), apply.y() + apply.h(), 0x2A000000); centered(g, "Aplicar", 190, 196.8F, TEXT_SELECTED, 34, .56F); g.m_280509_(restore.x(), restore.y(), restore.x() + restore.w(), restore.y() + restore.h(), restoreHover ? BUTTON_RESTORE_HOVER : BUTTON_RESTORE_FILL); g.m_280509_(restore.x(), restore.y() + restore.h() - Math.max(1, size(1)), restore.x() + restore.w(), restore.y() + restore.h(), 0x12000000); centered(g, "Restaurar", 225, 196.8F, TEXT_COLOR, 40, .54F); }
    /**
     * A premium gradient is encoded by prefixing the animation id with gp_, which loadSnapshot
     * strips again.
     */
    private static String animationToken(int index, boolean premium) { return (premium ? "gp_" : "") + ANIMATION_IDS[index]; }
    // Rebuilds the message one code point at a time so each gets its own gradient color and font.
    private static Component styled(Component message, int[] raw, int count, boolean generatedRainbow, int mask, int fontIndex) { if (message == null) return Component.m_237119_(); MutableComponent out = Component.m_237119_(); int total = message.getString().codePointCount(0, message.getString().length()); int[] index = {0}; message.m_7451_((style, text) -> { for (int i = 0; i < text.length(); ) { int cp = text.codePointAt(i); Style s = style.m_131148_(TextColor.m_131266_(AlveMexChatStyles.base(raw,count,generatedRainbow,index[0]++/(float)Math.max(1,total-1)))).m_131136_((mask&1)!=0).m_178522_((mask&2)!=0).m_131162_((mask&4)!=0).m_131155_((mask&8)!=0); out.m_7220_(Component.m_237113_(Character.toString(cp)).m_6270_(AlveMexChatStyles.font(s, fontIndex, cp))); i += Character.charCount(cp); } return Optional.empty(); }, Style.f_131099_); return out; }
    /**
     * Single-line preview at 0.62 scale, drawn above the color wheel.
     */
    private static void preview(GuiGraphics g, String draft) { renderPreviewText(g, draft, 35, 60, 63, 10, .62F, 1); }
    /**
     * Draws the selected background and effect, each only when not -1, behind a two-line text
     * preview, all inside the card area.
     */
    private static void previewLong(GuiGraphics g, String draft) { int left=px(34), top=py(184), right=px(244), bottom=py(204); long now=System.currentTimeMillis(); g.m_280509_(left,top,right,bottom,0x209B8CCB); if(background>=0) AlveMexChatBackgrounds.render(g,left,top,right,bottom,AlveMexChatBackgrounds.IDS[background], 1F, now); if(effect>=0) AlveMexChatHud.renderCardEffect(g,left,top,right,bottom,EFFECT_IDS[effect], 1F, now); renderPreviewText(g, draft, 36, 187, 128, 16, .68F, 2); }
    /**
     * Shared by both previews; a null or blank draft shows a placeholder.
     */
    private static void renderPreviewText(GuiGraphics g, String draft, int x, int y, int maxWidth, int height, float base, int maxLines) {
        String value = (draft == null || draft.isBlank()) ? "Sua mensagem no chat" : draft;
        // Caps the preview at 150 code points, cutting on a code point boundary so surrogate pairs
        // stay whole.
        if (value.codePointCount(0, value.length()) > 150) value = value.substring(0, value.offsetByCodePoints(0, 150));
        Font textFont = Minecraft.m_91087_().f_91062_;
        // The wrap width is divided by base because lines are drawn under a base scale; e.g. 128
        // at 0.68 allows 188 unscaled units.
        List<AlveMexChatMedia.RichLine> lines = AlveMexChatMedia.wrap(textFont, styled(Component.m_237113_(value), colors, colorCount, rainbow, flags, font), (int) (maxWidth / base));
        // Clips to the preview box, draws at most maxLines lines two units apart, and passes the
        // current animation token and time so the preview animates; the pose push and the scissor
        // are undone in reverse order.
        g.m_280588_(px(x), py(y-2), px(x+maxWidth), py(y+height)); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(px(x), py(y), 0); g.m_280168_().m_85841_(base * scale, base * scale, 1); long now = System.currentTimeMillis(); AlveMexChatMedia.AnimationCursor cursor = new AlveMexChatMedia.AnimationCursor(); int previewY=0; for (int i = 0; i < lines.size() && i < maxLines; i++) { AlveMexChatMedia.RichLine line=lines.get(i); AlveMexChatMedia.drawInlineLine(g,textFont,line,0,previewY,0xFFFFFFFF,false,animationToken(animation,premiumGradient),now,now % 3550L,cursor); previewY += line.height()+2; } g.m_280168_().m_85849_(); g.m_280618_(); }
    /**
     * Any category other than 2 or 3 yields effectPage; it is only called while category is 2, 3
     * or 4.
     */
    private static int pageIndex() { return category == 2 ? fontPage : category == 3 ? animationPage : effectPage; }
    /**
     * Ceiling division by seven, e.g. 17 effects give 23 / 7 = 3 pages.
     */
    private static int pageCount() { int length = category == 2 ? FONTS.length : category == 3 ? ANIMATIONS.length : EFFECTS.length; return (length + 6) / 7; }
    /**
     * The last page may hold fewer than seven entries.
     */
    private static String[] page(String[] values, int page) { int start = page * 7; return Arrays.copyOfRange(values, start, Math.min(start + 7, values.length)); }
    /**
     * The background tab lists every name without paging.
     */
    private static String[] options(){ return switch(category){case 0->new String[]{"Cor 1","Cor 2","Cor 3","Cor 4","Gradiente padrão • "+colorCount,"Rainbow fixo",premiumGranted()?"Gradiente premium":"Gradiente premium • STAR"};case 1->new String[]{"Negrito","Tachado","Sublinhado","Itálico","Limpar formatos"};case 2->page(FONTS,fontPage);case 3->page(ANIMATIONS,animationPage);case 4->page(EFFECTS,effectPage);default->AlveMexChatBackgrounds.NAMES;};}
    /**
     * On the color tab, row 4 is lit only for a plain multi-color gradient, and rows 5 and 6
     * mirror rainbow and premiumGradient; list rows compare the page-adjusted index with the saved
     * choice.
     */
    private static boolean isSelected(int i){return switch(category){case 0->i<4?i==activeColor:i==4?!premiumGradient&&!rainbow&&colorCount>1:i==5?rainbow:premiumGradient;case 1->i<4&&(flags&1<<i)!=0;case 2->i+fontPage*7==font;case 3->i+animationPage*7==animation;case 4->i+effectPage*7==effect;default->i==background;};}

    /**
     * Non-left buttons only report whether they land on the panel. place runs first so the hit
     * tests use the current layout. A left click returns false on the close button and true
     * otherwise, even when nothing is hit. Tests run in this order: close, Aplicar, Restaurar,
     * tabs, pager, wheel, brightness bar, then rows. A locked premium tab only shows a message.
     */
    static boolean click(double mx,double my,int button,int sw,int sh){if(button!=0)return contains(mx,my,sw,sh); place(sw,sh); if(hit(mx,my,244,10,11,11))return false; if(applyRect().contains(mx,my)){apply();return true;} if(restoreRect().contains(mx,my)){restoreDefaults(true);return true;} int[] tabs={48,79,110,141,172,203}; for(int i=0;i<CATEGORIES.length;i++) if(hit(mx,my,tabs[i],38,28,8)){ if(premiumCategory(i)&&!premiumGranted()){Minecraft minecraft=Minecraft.m_91087_(); if(minecraft.f_91074_!=null) minecraft.f_91074_.m_5661_(Component.m_237113_("§dCategoria STAR: §fnecessária alvemex.vip.star"),true); return true;} category=i; if(category==2)fontPage=font/7; if(category==3)animationPage=animation/7; if(category==4)effectPage=Math.max(0,effect/7); return true; } if(category>=2&&category<=4){ if(hit(mx,my,158,173,18,13)){changePage(-1);return true;} if(hit(mx,my,216,173,18,13)){changePage(1);return true;} } if(hit(mx,my,34,74,67,67)){draggingWheel=true;pickWheel(mx,my);return true;} if(hit(mx,my,35,145,64,9)){draggingBrightness=true;pickBrightness(mx);return true;} for(int i=0;i<7;i++) if(hit(mx,my,148,60+i*16,94,12)){select(i);return true;} return true; }
    /**
     * closeHit places the layout itself. drag keeps updating whichever control started a drag,
     * even outside it, until release. scroll maps a negative amount to the next page, and returns
     * true on the paged tabs even for zero.
     */
    static boolean closeHit(double mx,double my,int sw,int sh){place(sw,sh); return hit(mx,my,244,10,11,11);} static boolean drag(double mx,double my){ if(draggingWheel){pickWheel(mx,my);return true;} if(draggingBrightness){pickBrightness(mx);return true;} return false;} static void release(){draggingWheel=false;draggingBrightness=false;} static boolean scroll(double amount){ if(category<2||category>4)return false; if(amount!=0)changePage(amount<0?1:-1); return true;}
    /**
     * floorMod wraps both ways, e.g. moving back from page 0 of 3 gives page 2.
     */
    private static void changePage(int direction){int page=Math.floorMod(pageIndex()+direction,pageCount()); if(category==2)fontPage=page; else if(category==3)animationPage=page; else if(category==4)effectPage=page;}
    /**
     * Rows past the visible options are ignored. Picking a color slot changes only the editing
     * target and, like a locked premium row, returns without marking dirty. Row 4 cycles the plain
     * count 1, 2, 3, 4, 1, but keeps the count when leaving premium. Row 6 raises the count to at
     * least 2, and cycles 2, 3, 4, 2 when premium is already on. Effects and backgrounds toggle
     * off when their selected row is chosen again.
     */
    private static void select(int row){if(row<0||row>=options().length)return; switch(category){case 0->{if(row<4){activeColor=row;syncBrightnessFromActiveColor();return;} if(row==4){if(!premiumGradient)colorCount=colorCount==4?1:colorCount+1;rainbow=false;premiumGradient=false;} else if(row==5){rainbow=!rainbow;premiumGradient=false;} else if(row==6){if(!premiumGranted()){Minecraft minecraft=Minecraft.m_91087_();if(minecraft.f_91074_!=null)minecraft.f_91074_.m_5661_(Component.m_237113_("§dGradiente premium: §fexclusivo para VIP Star."),true);return;}colorCount=premiumGradient?(colorCount==4?2:colorCount+1):Math.max(2,colorCount);premiumGradient=true;rainbow=false;}}case 1->{if(row<4)flags^=1<<row;else flags=0;}case 2->font=row+fontPage*7;case 3->animation=row+animationPage*7;case 4->{int value=row+effectPage*7; if(value<EFFECTS.length) effect=effect==value?-1:value;}case 5->{if(row<AlveMexChatBackgrounds.IDS.length)background=background==row?-1:row;}} markDirty();}
    /**
     * Offsets are converted back into base units, so the radius reaches 1 at 30 units. Hue is the
     * angle measured clockwise from straight up, e.g. a click 30 units right of centre gives hue
     * 0.25 at full saturation. Brightness is floored at 0.07.
     */
    private static void pickWheel(double mx,double my){ double dx=(mx-px(67))/scale, dy=(my-py(107))/scale; double radius=Math.min(1,Math.hypot(dx,dy)/30); float hue=(float)((Math.atan2(dy,dx)+Math.PI/2)/(Math.PI*2)); if(hue<0)hue++; colors[activeColor]=Color.HSBtoRGB(hue,(float)radius,Math.max(.07F,brightness))&0xFFFFFF; rainbow=false; markDirty(); }
    /**
     * Maps the cursor across the 64-unit bar to 0.07 to 1 and reapplies it to the active slot's
     * hue and saturation; both pickers switch rainbow off.
     */
    private static void pickBrightness(double mx){brightness=Math.max(.07F,Math.min(1F,(float)((mx-px(35))/(64*scale)))); int current=colors[activeColor]; float[] hsb=Color.RGBtoHSB(current>>16&255,current>>8&255,current&255,null); colors[activeColor]=Color.HSBtoRGB(hsb[0],hsb[1],brightness)&0xFFFFFF; rainbow=false; markDirty();}
    /**
     * Keeps the brightness bar consistent with the slot being edited; called after the active slot
     * or the palette is replaced.
     */
    private static void syncBrightnessFromActiveColor(){int current=colors[activeColor];float[] hsb=Color.RGBtoHSB(current>>16&255,current>>8&255,current&255,null);brightness=hsb[2];}
    /**
     * Aplicar and Restaurar hitboxes in base units; render and click both call place before using
     * them.
     */
    private static Rect applyRect() { return new Rect(px(170), py(191), size(34), size(11)); }
    private static Rect restoreRect() { return new Rect(px(206), py(191), size(38), size(11)); }
}
