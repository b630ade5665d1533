/*
 * Shows a client-side panel of eight pickaxe ability cards, with every value read from the
 * displayed item's PublicBukkitValues compound under "starfirafarms:" keys. rebuildCards turns
 * AbilityData.from(displayedStack) into a two-column, four-row grid of AbilityCard records. The
 * refresh override re-copies the held stack and rebuilds that grid, so drawing and clicks follow
 * the item's latest values. Rendering, hover sounds, the price strip and click handling all
 * hit-test against the same cards list and the leftPos/topPos origin, which the init override sets
 * before the first build. A click on an unlocked card below its maximum level changes nothing
 * locally; it only sends a "starfarm habilidade <id>" command through the player's connection.
 */
package com.alvemex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class MinePickaxeAbilitiesScreen extends Screen {
private static final ResourceLocation BG = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fundo.png");
private static final ResourceLocation CLOSE = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fechar.png");
private static final ResourceLocation CLOSE_HOVER = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/fechar-hover.png");
private static final ResourceLocation ICON_QUAKE = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/abilities/quake.png");
private static final ResourceLocation ICON_CRYSTALLIZING = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/abilities/crystallizing.png");
private static final ResourceLocation ICON_METEOR = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/abilities/meteor.png");
private static final ResourceLocation ICON_MEMORIZING = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/abilities/memorizing.png");
private static final ResourceLocation ICON_HIDDEN_TREASURE = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/abilities/hidden_treasure.png");
private static final ResourceLocation ICON_LOST_KEY = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/abilities/lost_key.png");
private static final ResourceLocation ICON_FREEZING = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/abilities/freezing.png");
private static final ResourceLocation ICON_CORRUPTION = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/abilities/corruption.png");
private static final ResourceLocation BACK = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/voltar.png");
private static final ResourceLocation BACK_HOVER = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/voltar-hover.png");
private static final ResourceLocation LOCK = new ResourceLocation("alvemex", "textures/gui/pickaxe_panel/habilidade-bloqueada.png");

/**
 * Panel size in GUI pixels. The panel is centred on screen, and every other position below is an
 * offset from its top-left corner.
 */
private static final int GUI_W = 276;
private static final int GUI_H = 219;
/**
 * Grid geometry. The second column starts 108 + 8 = 116 px right of the first, at relative x 142,
 * so its right edge is at 250. Rows start at relative y 36, 73, 110 and 147, which puts the last
 * row's bottom edge at 179, above the back button at 184.
 */
private static final int CARD_W = 108;
private static final int CARD_H = 32;
private static final int GAP_X = 8;
private static final int GAP_Y = 5;
private static final int START_X = 26;
private static final int START_Y = 36;

private static final int CARD_BG = 0xFFF5F5FF;
private static final int CARD_HOVER = 0xFFDADAFF;
private static final int CARD_BORDER = 0xFFC7C5EA;
private static final int TEXT = 0xFF2F2944;
private static final int SUBTLE = 0xFF6F6B86;
private static final int COST = 0xFF587053;
private static final int BAR_EMPTY = 0xFFDEE5CC;
private static final int BAR_FILL = 0xFFA7E03A;
/**
 * Back button hit box, 18x18 at relative (26, 184). Its 16x16 texture is scaled up to fit this
 * box.
 */
private static final int BACK_X = 26;
private static final int BACK_Y = 184;
private static final int BACK_W = 18;
private static final int BACK_H = 18;

/**
 * Used only for values below 10,000. Its grouping separator follows the JVM default locale, unlike
 * the Locale.US formats in formatPrice.
 */
private static final DecimalFormat NUMBER = new DecimalFormat("#,###");

private final Screen parent;
/**
 * Holds a private copy of the item. It is replaced on each refresh, and every lookup reads it
 * rather than the live inventory stack.
 */
private ItemStack displayedStack;
/**
 * Empty until the init override runs. It is rebuilt from scratch on every init and every refresh.
 */
private final List<AbilityCard> cards = new ArrayList<>();
private int leftPos;
private int topPos;
/**
 * This flag survives later calls of the init override, so the OPEN cue plays once per screen
 * instance rather than on each re-init.
 */
private boolean openSoundPlayed;
/**
 * hoverReady and hoveredControl let checkHoverSound play a sound only when the hovered control
 * changes, not on every frame.
 */
private boolean hoverReady;
private String hoveredControl = "";

public MinePickaxeAbilitiesScreen(Screen parent, ItemStack stack) {
super(Component.m_237113_("Habilidades"));
this.parent = parent;
// A null stack is replaced by ItemStack.f_41583_. Otherwise only the result of m_41777_() is kept,
// so later lookups never touch the caller's stack.
this.displayedStack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
}

@Override
protected void m_7856_() {
super.m_7856_();
// Centres the panel. For example, a screen 480 wide gives leftPos (480 - 276) / 2 = 102. Cards are
// rebuilt afterwards because their absolute positions depend on this origin.
this.leftPos = (this.f_96543_ - GUI_W) / 2;
this.topPos = (this.f_96544_ - GUI_H) / 2;
if (!this.openSoundPlayed) {
this.openSoundPlayed = true;
MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.OPEN);
}
// Resetting the hover state makes the next frame record the control under the cursor silently, so
// re-entering or re-sizing the screen does not trigger a HOVER sound.
this.hoverReady = false;
this.hoveredControl = "";
this.rebuildCards();
}

@Override
public boolean m_7043_() {
return false;
}

@Override
public void m_86600_() {
super.m_86600_();
// Closes back to the parent when there is no local player, or when the main-hand item fails
// MineSkinCatalog.minePickaxe. Otherwise it refreshes the copy before rebuilding, so card levels
// and costs follow changes the server writes to the item.
Minecraft mc = Minecraft.m_91087_();
if (mc.f_91074_ == null) {
this.m_7379_();
return;
}
ItemStack held = mc.f_91074_.m_21205_();
if (!MineSkinCatalog.minePickaxe(held)) {
this.m_7379_();
return;
}
this.displayedStack = held.m_41777_();
this.rebuildCards();
}

/**
 * Builds cards in a fixed order that checkHoverSound's "card-<i>" ids depend on. Each card's
 * maximum level may be overridden by a "max" setting on the item, falling back to the constants
 * given here. Memorizing and hidden treasure have no cost field in AbilityData, so they get -1L.
 * The two int constants after each icon become AbilityDef.baseCost and stepCost.
 */
private void rebuildCards() {
AbilityData data = AbilityData.from(this.displayedStack);
this.cards.clear();
int x1 = this.leftPos + START_X;
int x2 = x1 + CARD_W + GAP_X;
int y = this.topPos + START_Y;
this.cards.add(new AbilityCard(x1, y, new AbilityDef("Terremoto", abilitySetting("quake", "max", 100), data.quake, ICON_QUAKE, 1500, 200, data.quakeSteps, data.quakeCost)));
this.cards.add(new AbilityCard(x2, y, new AbilityDef("Cristalizando", abilitySetting("crystallizing", "max", 10), data.crystallizing, ICON_CRYSTALLIZING, 3000, 950, data.crystallizingSteps, data.crystallizingCost)));
// Advancing by CARD_H + GAP_Y (37) per row keeps the 5 px vertical gap between cards.
y += CARD_H + GAP_Y;
this.cards.add(new AbilityCard(x1, y, new AbilityDef("Meteoro", abilitySetting("meteor", "max", 100), data.meteor, ICON_METEOR, 2200, 260, data.meteorSteps, data.meteorCost)));
this.cards.add(new AbilityCard(x2, y, new AbilityDef("Memorizando", abilitySetting("memorizing", "max", 150), data.memorizing, ICON_MEMORIZING, 1700, 180, data.memorizingSteps, -1L)));
y += CARD_H + GAP_Y;
this.cards.add(new AbilityCard(x1, y, new AbilityDef("Baú Perdido", abilitySetting("hidden_treasure", "max", 125), data.hiddenTreasure, ICON_HIDDEN_TREASURE, 2400, 230, data.hiddenTreasureSteps, -1L)));
this.cards.add(new AbilityCard(x2, y, new AbilityDef("Chave perdida", abilitySetting("lost_key", "max", 10), data.lostKey, ICON_LOST_KEY, 2600, 1100, data.lostKeySteps, data.lostKeyCost)));
y += CARD_H + GAP_Y;
this.cards.add(new AbilityCard(x1, y, new AbilityDef("Congelando", abilitySetting("freezing", "max", 70), data.freezing, ICON_FREEZING, 2100, 300, data.freezingSteps, data.freezingCost)));
this.cards.add(new AbilityCard(x2, y, new AbilityDef("Corrupção", abilitySetting("corruption", "max", 20), data.corruption, ICON_CORRUPTION, 2600, 650, data.corruptionSteps, data.corruptionCost)));
}

// Lê a configuração da habilidade dos valores do item; usa o padrão se ausente.
private int abilitySetting(String key, String name, int fallback) {
// The key is built as "starfirafarms:panel_ability_<key>_<name>", for example
// "starfirafarms:panel_ability_quake_max". Tag type 99 matches any numeric tag, so an int, byte or
// long stored there is accepted.
CompoundTag values = MineSkinPowers.values(this.displayedStack);
String path = "starfirafarms:panel_ability_" + key + "_" + name;
return values.m_128425_(path, 99) ? values.m_128451_(path) : fallback;
}

@Override
public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
// Draw order matters: a full-screen dim fill with alpha 0xB4, then the panel, then the close
// overlay drawn at full panel size, the title, the cards, and the back button. The price strip
// comes last so it sits over everything.
this.m_280273_(g);
g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB4000000);
drawTexture(g, BG, this.leftPos, this.topPos, GUI_W, GUI_H);
drawTexture(g, hoveredClose(mouseX, mouseY) ? CLOSE_HOVER : CLOSE, this.leftPos, this.topPos, GUI_W, GUI_H);
g.m_280137_(this.f_96547_, "HABILIDADES", this.leftPos + GUI_W / 2, this.topPos + 11, 0xFFF5F5FF);

for (int i = 0; i < this.cards.size(); i++) {
this.renderCard(g, mouseX, mouseY, this.cards.get(i));
}
this.renderBackButton(g, mouseX, mouseY);
this.renderHoverPrice(g, mouseX, mouseY);

this.checkHoverSound(mouseX, mouseY);
super.m_88315_(g, mouseX, mouseY, partialTick);
}

/**
 * Pushes one outer pose so that a hovered card grows 3% about its own centre: translate to the
 * centre, scale, translate back. Every exit path must pop that pose, both the early return for
 * locked cards and the normal end, or the pose stack stays unbalanced for later drawing.
 */
private void renderCard(GuiGraphics g, int mouseX, int mouseY, AbilityCard card) {
boolean hovered = card.inside(mouseX, mouseY);
String skillId = abilityId(card.def.name);
boolean unlocked = AbilityData.unlocked(this.displayedStack, skillId);
float scale = hovered ? 1.03F : 1.0F;
int bg = hovered ? CARD_HOVER : CARD_BG;
float cx = card.x + CARD_W / 2.0F;
float cy = card.y + CARD_H / 2.0F;
g.m_280168_().m_85836_();
g.m_280168_().m_252880_(cx, cy, 0.0F);
g.m_280168_().m_85841_(scale, scale, 1.0F);
g.m_280168_().m_252880_(-cx, -cy, 0.0F);
g.m_280509_(card.x, card.y, card.x + CARD_W, card.y + CARD_H, bg);
g.m_280509_(card.x, card.y, card.x + CARD_W, card.y + 1, CARD_BORDER);
g.m_280509_(card.x, card.y + CARD_H - 1, card.x + CARD_W, card.y + CARD_H, CARD_BORDER);
g.m_280509_(card.x, card.y, card.x + 1, card.y + CARD_H, CARD_BORDER);
g.m_280509_(card.x + CARD_W - 1, card.y, card.x + CARD_W, card.y + CARD_H, CARD_BORDER);
RenderSystem.enableBlend();
// Icon, name and level text are drawn at fixed offsets inside the 108x32 card. The name is clipped
// to 100 px measured before the 0.76 scale.
g.m_280163_(card.def.icon, card.x + 5, card.y + 5, 0, 0, 16, 16, 16, 16);
RenderSystem.disableBlend();
g.m_280168_().m_85836_();
g.m_280168_().m_252880_(card.x + 25, card.y + 3, 0.0F);
g.m_280168_().m_85841_(0.76F, 0.76F, 1.0F);
g.m_280056_(this.f_96547_, clip(card.def.name, 100), 0, 0, TEXT, false);
g.m_280168_().m_85849_();
String levelText = card.def.level + "/" + card.def.maxLevel;
g.m_280168_().m_85836_();
g.m_280168_().m_252880_(card.x + 25, card.y + 13, 0.0F);
g.m_280168_().m_85841_(0.72F, 0.72F, 1.0F);
g.m_280056_(this.f_96547_, levelText, 0, 0, SUBTLE, false);
g.m_280168_().m_85849_();
// A locked card always shows an empty bar, whatever progress the item stores.
this.renderLevelBar(g, card.x + 25, card.y + 22, 72, unlocked ? this.progressSegments(card.def) : 0);
if (!unlocked) {
// A locked card gets a translucent wash over its interior, leaving the 1 px border uncovered, plus
// a lock icon at its top right.
g.m_280509_(card.x + 1, card.y + 1, card.x + CARD_W - 1, card.y + CARD_H - 1, 0xA9ECECFF);
RenderSystem.enableBlend();
g.m_280163_(LOCK, card.x + CARD_W - 13, card.y + 5, 0, 0, 7, 7, 7, 7);
RenderSystem.disableBlend();
if (hovered) {
g.m_280168_().m_85836_();
g.m_280168_().m_252880_(card.x + 5, card.y + 27, 0.0F);
g.m_280168_().m_85841_(0.55F, 0.55F, 1.0F);
g.m_280056_(this.f_96547_, "Livro necessario", 0, 0, 0xFF6D6788, false);
g.m_280168_().m_85849_();
}
g.m_280168_().m_85849_();
return;
}
// The "Nivel maximo" hint uses the same slot near the bottom-left as the locked hint. Only one of
// them can appear, because locked cards return earlier.
if (hovered && card.def.level >= card.def.maxLevel) {
g.m_280168_().m_85836_();
g.m_280168_().m_252880_(card.x + 5, card.y + 27, 0.0F);
g.m_280168_().m_85841_(0.55F, 0.55F, 1.0F);
g.m_280056_(this.f_96547_, "Nivel maximo", 0, 0, COST, false);
g.m_280168_().m_85849_();
}
g.m_280168_().m_85849_();
}

/**
 * Draws five equal segments with 2 px gaps. For width 72, each segment is (72 - 8) / 5 = 12 px
 * wide and starts at offset 0, 14, 28, 42 or 56, leaving 4 px unused on the right. filledSegments
 * counts how many segments get the fill colour, starting from the left.
 */
private void renderLevelBar(GuiGraphics g, int x, int y, int width, int filledSegments) {
int gap = 2;
int segs = 5;
int segW = (width - gap * (segs - 1)) / segs;
for (int i = 0; i < segs; i++) {
int sx = x + i * (segW + gap);
g.m_280509_(sx, y, sx + segW, y + 4, i < filledSegments ? BAR_FILL : BAR_EMPTY);
}
}

/**
 * Returns how many of the five bar segments to fill. A card at or above its maximum is full. For
 * the eight listed names, the result is stepProgress from the item, clamped to 0..5, so a missing
 * "_steps" key (read as 0) shows an empty bar. Any other name falls back to a ratio rounded up
 * with at least one segment; for example, level 3 of 10 gives ceil(1.5) = 2.
 */
private int progressSegments(AbilityDef def) {
if (def.level >= def.maxLevel) return 5;
boolean cumulative = def.name.equals("Cristalizando")
|| def.name.equals("Terremoto")
|| def.name.equals("Meteoro")
|| def.name.equals("Congelando")
|| def.name.equals("Chave perdida")
|| def.name.equals("Corrupção")
|| def.name.equals("Memorizando")
|| def.name.equals("Baú Perdido");
if (cumulative) return Math.max(0, Math.min(5, def.stepProgress));
if (def.level <= 0) return 0;
return Math.max(1, Math.min(5, (int) Math.ceil(((double) def.level / def.maxLevel) * 5.0)));
}

/**
 * The texture size passed in equals the draw size, so the whole image is stretched once to the
 * given rectangle rather than tiled.
 */
private void drawTexture(GuiGraphics g, ResourceLocation texture, int x, int y, int width, int height) {
RenderSystem.enableBlend();
g.m_280163_(texture, x, y, 0, 0, width, height, width, height);
RenderSystem.disableBlend();
}

/**
 * Both hit tests use half-open bounds, so a point on the right or bottom edge is outside. They
 * take doubles so click coordinates can be tested without rounding.
 */
private boolean hoveredBack(double mouseX, double mouseY) {
double x = this.leftPos + BACK_X, y = this.topPos + BACK_Y;
return mouseX >= x && mouseX < x + BACK_W && mouseY >= y && mouseY < y + BACK_H;
}

private void renderBackButton(GuiGraphics g, int mouseX, int mouseY) {
int x = this.leftPos + BACK_X, y = this.topPos + BACK_Y;
boolean hover = hoveredBack(mouseX, mouseY);
g.m_280168_().m_85836_();
g.m_280168_().m_252880_(x, y, 0.0F);
float hoverScale = hover ? 1.07F : 1.0F;
// The icon is scaled about the button's centre. A 16 px texture scaled by 18/16 fills the 18 px
// box, and hovering multiplies that by 1.07. Translating by -8 recentres the 16 px image.
g.m_280168_().m_252880_(BACK_W / 2.0F, BACK_H / 2.0F, 0.0F);
g.m_280168_().m_85841_(hoverScale * BACK_W / 16.0F, hoverScale * BACK_H / 16.0F, 1.0F);
g.m_280168_().m_252880_(-8.0F, -8.0F, 0.0F);
RenderSystem.enableBlend();
g.m_280163_(hover ? BACK_HOVER : BACK, 0, 0, 0, 0, 16, 16, 16, 16);
RenderSystem.disableBlend();
g.m_280168_().m_85849_();
}

private boolean hoveredClose(double mouseX, double mouseY) {
// The close hit box is 13x13 at relative (243, 9). It matches the area that the full-panel
// CLOSE/CLOSE_HOVER overlay highlights.
int x = this.leftPos + GUI_W - 33, y = this.topPos + 9;
return mouseX >= x && mouseX < x + 13 && mouseY >= y && mouseY < y + 13;
}

private void checkHoverSound(int mouseX, int mouseY) {
// Priority is close, then back, then the first card containing the cursor. Cards never overlap, so
// at most one card matches.
String hovered = "";
if (hoveredClose(mouseX, mouseY)) {
hovered = "close";
} else if (hoveredBack(mouseX, mouseY)) {
hovered = "back";
} else {
for (int i = 0; i < this.cards.size(); i++) {
if (this.cards.get(i).inside(mouseX, mouseY)) {
hovered = "card-" + i;
break;
}
}
}
// The first frame after init only records the baseline. After that, a HOVER cue plays when the
// cursor enters a different control, but not when it leaves to empty space (an empty id).
if (!this.hoverReady) {
this.hoverReady = true;
this.hoveredControl = hovered;
return;
}
if (!hovered.equals(this.hoveredControl)) {
this.hoveredControl = hovered;
if (!hovered.isEmpty()) MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.HOVER);
}
}

@Override
public boolean m_6375_(double mouseX, double mouseY, int button) {
// Close and back both return to the parent and consume the click.
if (button == 0 && (hoveredClose(mouseX, mouseY) || hoveredBack(mouseX, mouseY))) {
MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
this.m_7379_();
return true;
}
// Left click upgrades one step. Button 1 also counts when Screen.m_96638_() is true, and that same
// condition appends " max" to the command. The PRESS cue plays before the checks, so a refused
// click still clicks audibly.
if (button == 0 || (button == 1 && Screen.m_96638_())) {
for (AbilityCard card : this.cards) {
if (!card.inside(mouseX, mouseY)) continue;
MinePickaxePanelSounds.play(MinePickaxePanelSounds.Cue.PRESS);
String id = abilityId(card.def.name);
// The checks run in this order: disabled by setting, then not unlocked, then already maxed. Each
// shows an action-bar message and consumes the click without sending anything.
if (abilitySetting(id, "enabled", 1) == 0) {
this.toast("Habilidade desativada no servidor.");
return true;
}
if (!AbilityData.unlocked(this.displayedStack, id)) {
// The required level comes from a "required" setting on the item and falls back to
// MineSkillBookModel.requiredLevel(id).
this.toast("Funda o livro de " + card.def.name + " (Picareta Lv. " + abilitySetting(id, "required", MineSkillBookModel.requiredLevel(id)) + ").");
return true;
}
if (card.def.level >= card.def.maxLevel) {
this.toast("Nivel maximo.");
return true;
}
Minecraft mc = Minecraft.m_91087_();
// Sends nothing if either the player or its connection is missing, yet the click is still
// consumed.
if (mc.f_91074_ != null && mc.f_91074_.f_108617_ != null) {
mc.f_91074_.f_108617_.m_246623_("starfarm habilidade " + id + (button == 1 && Screen.m_96638_() ? " max" : ""));
}
return true;
}
}
return super.m_6375_(mouseX, mouseY, button);
}

@Override
public void m_7379_() {
Minecraft mc = Minecraft.m_91087_();
// Closing does not just dismiss the screen; it switches back to the screen that opened this one.
if (mc != null) mc.m_91152_(this.parent);
}

private void toast(String message) {
Minecraft mc = Minecraft.m_91087_();
// The message is shown on the action bar (the true flag), in light purple, and only when a local
// player exists.
if (mc.f_91074_ != null) {
mc.f_91074_.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
}
}

private String clip(String text, int maxWidth) {
// Null or blank text becomes "-". Longer text is cut to fit maxWidth minus the ellipsis width,
// with at least 8 px kept, and then gets "…" appended.
if (text == null || text.isBlank()) return "-";
if (this.f_96547_.m_92895_(text) <= maxWidth) return text;
return this.f_96547_.m_92834_(text, Math.max(8, maxWidth - this.f_96547_.m_92895_("…"))) + "…";
}

/**
 * Draws a 202x23 strip at relative (49, 184), to the right of the back button, for the first card
 * under the cursor only. It then shows one status line, or three price columns whose values are
 * read straight from item keys; AbilityDef costs are not used here.
 */
private void renderHoverPrice(GuiGraphics g, int mouseX, int mouseY) {
for (AbilityCard card : this.cards) {
if (!card.inside(mouseX, mouseY)) continue;
int px = this.leftPos + 49, py = this.topPos + 184;
g.m_280509_(px, py, px + 202, py + 23, 0xFFF4F2FF);
g.m_280509_(px, py, px + 202, py + 1, 0xFFB5AFE3);
String id = abilityId(card.def.name);
if (abilitySetting(id, "enabled", 1) == 0) {
priceLabel(g, "Desativada no servidor", px + 6, py + 8, 187, 0xFF766AB0);
return;
}
if (!AbilityData.unlocked(this.displayedStack, id)) {
priceLabel(g, "Livro + Picareta Lv. " + abilitySetting(id, "required", MineSkillBookModel.requiredLevel(id)), px + 6, py + 8, 187, 0xFF766AB0);
return;
}
if (card.def.level >= card.def.maxLevel) {
priceLabel(g, "Nivel maximo", px + 6, py + 8, 185, COST);
return;
}
long safira = readHoverPrice(this.displayedStack, "panel_ability_" + id + "_cost_safira");
long fragments = readHoverPrice(this.displayedStack, "panel_ability_" + id + "_cost_fragments");
long points = readHoverPrice(this.displayedStack, "panel_ability_" + id + "_cost_points");
priceLabel(g, "SafiraCoins", px + 6, py + 3, 64, 0xFFB49136);
priceLabel(g, "Fragmentos", px + 72, py + 3, 64, 0xFF8B55CC);
priceLabel(g, "Pontos", px + 138, py + 3, 57, 0xFF3689A1);
// A missing price key yields -1, which formatPrice shows as a dash.
priceLabel(g, formatPrice(safira), px + 6, py + 13, 64, TEXT);
priceLabel(g, formatPrice(fragments), px + 72, py + 13, 64, TEXT);
priceLabel(g, formatPrice(points), px + 138, py + 13, 57, TEXT);
return;
}
}

private void priceLabel(GuiGraphics g, String txt, int x, int y, int maxWidth, int color) {
g.m_280168_().m_85836_();
g.m_280168_().m_252880_(x, y, 0.0F);
g.m_280168_().m_85841_(0.72F, 0.72F, 1.0F);
// The width limit is divided by the 0.72 draw scale so that the clipped text fits maxWidth on
// screen. For example, 64 px allows about 88 px of unscaled text.
g.m_280056_(this.f_96547_, clip(txt, (int)(maxWidth / 0.72F)), 0, 0, color, false);
g.m_280168_().m_85849_();
}

/**
 * Examples: 9,999 shows as "9,999", 12,345 as "12.3k" and 2,500,000 as "2.50M". Locale.US keeps a
 * dot as the decimal mark in the k and M forms.
 */
private static String formatPrice(long value) {
if (value < 0) return "—";
if (value >= 1_000_000) return String.format(Locale.US, "%.2fM", value / 1_000_000.0);
if (value >= 10_000) return String.format(Locale.US, "%.1fk", value / 1_000.0);
return NUMBER.format(value);
}

// Lê o preço direto dos valores Bukkit do item.
// Sentinel -1 = chave ausente (display mostra "—").
private static long readHoverPrice(ItemStack stack, String id) {
if (stack == null || stack.m_41619_() || !stack.m_41782_()) return -1L;
CompoundTag data = stack.m_41783_();
if (data == null || !data.m_128425_("PublicBukkitValues", 10)) return -1L;
CompoundTag pbv = data.m_128469_("PublicBukkitValues");
String key = "starfirafarms:" + id;
return pbv.m_128441_(key) ? pbv.m_128454_(key) : -1L; // TAG_LONG direto (-1 sentinela)
}

/**
 * Maps a card's display name back to the ability id used in item keys and commands. Any unlisted
 * name gives "", which AbilityData.unlocked treats as locked.
 */
private static String abilityId(String name) {
return switch (name) {
case "Terremoto" -> "quake";
case "Cristalizando" -> "crystallizing";
case "Meteoro" -> "meteor";
case "Memorizando" -> "memorizing";
case "Baú Perdido" -> "hidden_treasure";
case "Chave perdida" -> "lost_key";
case "Congelando" -> "freezing";
case "Corrupção" -> "corruption";
default -> "";
};
}

/**
 * Stores absolute screen coordinates, so a card is only valid for the leftPos/topPos it was built
 * with.
 */
private record AbilityCard(int x, int y, AbilityDef def) {
boolean inside(double mouseX, double mouseY) {
return mouseX >= this.x && mouseX < this.x + CARD_W && mouseY >= this.y && mouseY < this.y + CARD_H;
}
}

private static final class AbilityDef {
final String name;
final int maxLevel;
final int level;
final ResourceLocation icon;
final int baseCost;
final int stepCost;
final int stepProgress;
final long serverCost;
AbilityDef(String name, int maxLevel, int level, ResourceLocation icon, int baseCost, int stepCost) {
this(name, maxLevel, level, icon, baseCost, stepCost, -1, -1L);
}
AbilityDef(String name, int maxLevel, int level, ResourceLocation icon, int baseCost, int stepCost, int stepProgress, long serverCost) {
this.name = name;
// maxLevel is raised to at least 1, while level is clamped using the raw argument. With maxLevel 0
// and level 5, this gives maxLevel 1 and level 0.
this.maxLevel = Math.max(1, maxLevel);
this.level = Math.max(0, Math.min(level, maxLevel));
this.icon = icon;
this.baseCost = baseCost;
this.stepCost = stepCost;
this.stepProgress = stepProgress;
this.serverCost = serverCost;
}
/**
 * At or above the maximum the cost is 0. A non-negative server cost wins; otherwise the cost is
 * baseCost + level × stepCost in long arithmetic, so quake at level 2 costs 1500 + 2 × 200 = 1900.
 */
long nextCost() {
if (this.level >= this.maxLevel) return 0L;
if (this.serverCost >= 0) return this.serverCost;
return this.baseCost + (long)this.level * this.stepCost;
}
}

/**
 * Holds raw values read from the item's PublicBukkitValues. A missing level or step count becomes
 * 0, and a missing cost becomes -1.
 */
private static final class AbilityData {
final int quake;
final int quakeSteps;
final long quakeCost;
final int crystallizing;
final int crystallizingSteps;
final long crystallizingCost;
final int meteor;
final int meteorSteps;
final long meteorCost;
final int memorizing;
final int hiddenTreasure;
final int memorizingSteps;
final int hiddenTreasureSteps;
final int lostKey;
final int lostKeySteps;
final long lostKeyCost;
final int freezing;
final int freezingSteps;
final long freezingCost;
final int corruption;
final int corruptionSteps;
final long corruptionCost;
AbilityData(int quake, int quakeSteps, long quakeCost, int crystallizing, int crystallizingSteps, long crystallizingCost, int meteor, int meteorSteps, long meteorCost, int memorizing, int hiddenTreasure, int memorizingSteps, int hiddenTreasureSteps, int lostKey, int lostKeySteps, long lostKeyCost, int freezing, int freezingSteps, long freezingCost, int corruption, int corruptionSteps, long corruptionCost) {
this.quake = quake;
this.quakeSteps = quakeSteps;
this.quakeCost = quakeCost;
this.crystallizing = crystallizing;
this.crystallizingSteps = crystallizingSteps;
this.crystallizingCost = crystallizingCost;
this.meteor = meteor;
this.meteorSteps = meteorSteps;
this.meteorCost = meteorCost;
this.memorizing = memorizing;
this.hiddenTreasure = hiddenTreasure;
this.memorizingSteps = memorizingSteps;
this.hiddenTreasureSteps = hiddenTreasureSteps;
this.lostKey = lostKey;
this.lostKeySteps = lostKeySteps;
this.lostKeyCost = lostKeyCost;
this.freezing = freezing;
this.freezingSteps = freezingSteps;
this.freezingCost = freezingCost;
this.corruption = corruption;
this.corruptionSteps = corruptionSteps;
this.corruptionCost = corruptionCost;
}
/**
 * The argument order must match the constructor exactly. Memorizing and hidden treasure are read
 * as level, level, steps, steps rather than grouped per ability.
 */
static AbilityData from(ItemStack stack) {
return new AbilityData(
readInt(stack, "starfirafarms:panel_ability_quake"),
readInt(stack, "starfirafarms:panel_ability_quake_steps"),
readLong(stack, "starfirafarms:panel_ability_quake_cost"),
readInt(stack, "starfirafarms:panel_ability_crystallizing"),
readInt(stack, "starfirafarms:panel_ability_crystallizing_steps"),
readLong(stack, "starfirafarms:panel_ability_crystallizing_cost"),
readInt(stack, "starfirafarms:panel_ability_meteor"),
readInt(stack, "starfirafarms:panel_ability_meteor_steps"),
readLong(stack, "starfirafarms:panel_ability_meteor_cost"),
readInt(stack, "starfirafarms:panel_ability_memorizing"),
readInt(stack, "starfirafarms:panel_ability_hidden_treasure"),
readInt(stack, "starfirafarms:panel_ability_memorizing_steps"),
readInt(stack, "starfirafarms:panel_ability_hidden_treasure_steps"),
readInt(stack, "starfirafarms:panel_ability_lost_key"),
readInt(stack, "starfirafarms:panel_ability_lost_key_steps"),
readLong(stack, "starfirafarms:panel_ability_lost_key_cost"),
readInt(stack, "starfirafarms:panel_ability_freezing"),
readInt(stack, "starfirafarms:panel_ability_freezing_steps"),
readLong(stack, "starfirafarms:panel_ability_freezing_cost"),
readInt(stack, "starfirafarms:panel_ability_corruption"),
readInt(stack, "starfirafarms:panel_ability_corruption_steps"),
readLong(stack, "starfirafarms:panel_ability_corruption_cost"));
}
/**
 * Unlocked only when the byte under "starfirafarms:panel_skill_unlocked_<ability>" equals 1. A
 * null or blank id, a stack without a tag, or a missing compound all count as locked.
 */
static boolean unlocked(ItemStack stack, String ability) {
if (ability == null || ability.isBlank()) return false;
CompoundTag bukkit = bukkitValues(stack);
return bukkit != null && bukkit.m_128445_("starfirafarms:panel_skill_unlocked_" + ability) == 1;
}
private static int readInt(ItemStack stack, String key) {
CompoundTag bukkit = bukkitValues(stack);
if (bukkit == null || !bukkit.m_128441_(key)) return 0;
// A read that throws falls back to 0, the same as a missing key. readLong does the same with -1.
try { return bukkit.m_128451_(key); } catch (Exception ignored) { return 0; }
}
private static long readLong(ItemStack stack, String key) {
CompoundTag bukkit = bukkitValues(stack);
if (bukkit == null || !bukkit.m_128441_(key)) return -1L;
try { return bukkit.m_128454_(key); } catch (Exception ignored) { return -1L; }
}
/**
 * Returns null when the stack is null, has no tag, or lacks a compound (tag type 10) named
 * PublicBukkitValues. Every reader above treats that null as "no data".
 */
private static CompoundTag bukkitValues(ItemStack stack) {
if (stack == null || !stack.m_41782_()) return null;
CompoundTag tag = stack.m_41783_();
if (tag == null || !tag.m_128425_("PublicBukkitValues", 10)) return null;
return tag.m_128469_("PublicBukkitValues");
}
}
}
