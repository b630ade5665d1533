/*
 * Draws a pulsing outline and hint over a player-inventory pickaxe slot when the held stack is an
 * eligible skin or book, and on right-click opens a scaled modal that compares the pickaxe before
 * and after, sending a server command on confirm. Screen render, mouse press, mouse release and
 * key press events all share two static fields: active, the modal snapshot, and
 * consumeNextRelease, which swallows the release that follows a swallowed press. Before each modal
 * frame or click, validModal re-checks the live inventory against the snapshot and drops the modal
 * if anything changed. Every handler also clears the modal once the screen stops being an
 * inventory screen.
 */
package com.alvemex.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MineSkinFusionOverlay {
    private static final int PRIMARY = 0xFF6F68EC;
    private static final int GOLD = 0xFFE9CA87;

    /**
     * Modal sizes and button positions are in logical units; modalLayout scales this 396x314 space
     * to fit the screen, and both drawing and hit testing use it.
     */
    private static final int MODAL_WIDTH = 396;
    private static final int MODAL_HEIGHT = 314;
    private static final int ACTION_WIDTH = 92;
    private static final int ACTION_HEIGHT = 19;
    private static final int ACTION_Y = 286;
    private static final int CANCEL_X = 22;
    private static final int CONFIRM_X = 282;

    /**
     * Snapshot taken when the modal opens. The two slot fields are player inventory indices from 0
     * to 35, and menuId ties the modal to one container. skinItem is a copy of the held stack, and
     * validModal compares it with the stack still in skinSlot.
     */
    private record FusionModal(int menuId, int pickaxeSlot, int skinSlot, String pickaxeId, String skinId,
                               ItemStack current, ItemStack preview, ItemStack skinItem, boolean book) {
    }

    /**
     * Null means no modal is open; every event handler clears it when the current screen is not an
     * inventory screen.
     */
    private static FusionModal active;
    /**
     * Set whenever a press is cancelled so the matching release is cancelled too; release resets
     * it after each release.
     */
    private static boolean consumeNextRelease;

    private MineSkinFusionOverlay() {
    }

    private static boolean inventory(ScreenEvent event) {
        return isInventoryScreen(event.getScreen()) && Minecraft.m_91087_().f_91074_ != null;
    }

    private static boolean isInventoryScreen(Object screen) {
        return screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen;
    }

    private static AbstractContainerScreen<?> inventoryScreen(Object screen) {
        return screen instanceof AbstractContainerScreen<?> s && isInventoryScreen(screen) ? s : null;
    }

    /**
     * True only when the modal was opened for the screen now displayed, so a leftover snapshot
     * from an earlier menu never counts as open.
     */
    static boolean isFusionModalOpen(AbstractContainerScreen<?> screen) {
        return active != null
                && screen != null
                && Minecraft.m_91087_().f_91080_ == screen
                && isInventoryScreen(screen)
                && active.menuId == screen.m_6262_().f_38840_;
    }

    /**
     * Falls back to ItemStack.f_41583_ when the current screen is not an inventory screen, so
     * callers never see null.
     */
    private static ItemStack cursor() {
        Minecraft mc = Minecraft.m_91087_();
        AbstractContainerScreen<?> screen = inventoryScreen(mc.f_91080_);
        return screen == null ? ItemStack.f_41583_ : screen.m_6262_().m_142621_();
    }

    /**
     * Maps a slot to a player inventory index from 0 to 35, or returns -1 for any other slot, null
     * input or a slot that fails m_6659_.
     */
    private static int playerInventoryIndex(Slot slot) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || slot == null || !slot.m_6659_()) {
            return -1;
        }

        int i = slot.getSlotIndex();
        if (i < 0 || i >= 36) {
            return -1;
        }

        if (slot.f_40218_ == mc.f_91074_.m_150109_()) {
            return i;
        }

        // Creative tabs wrap player slots; accept the wrapper only if it mirrors the inventory stack
        if (mc.f_91080_ instanceof CreativeModeInventoryScreen
                && slot.getClass().getSimpleName().equals("SlotWrapper")
                && ItemStack.m_150942_(slot.m_7993_(), mc.f_91074_.m_150109_().m_8020_(i))
                && slot.m_7993_().m_41613_() == mc.f_91074_.m_150109_().m_8020_(i).m_41613_()) {
            return i;
        }

        return -1;
    }

    /**
     * Hit test uses a 16x16 box from the slot position plus the GUI origin: with getGuiLeft 100
     * and slot x 8, mouse x from 108 up to but not including 124 hits. The first matching player
     * slot wins.
     */
    private static Slot slotUnderMouse(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        int gx = screen.getGuiLeft();
        int gy = screen.getGuiTop();

        for (Slot slot : screen.m_6262_().f_38839_) {
            if (playerInventoryIndex(slot) < 0) {
                continue;
            }

            int x = gx + slot.f_40220_;
            int y = gy + slot.f_40221_;
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                return slot;
            }
        }

        return null;
    }

    /**
     * Held stack must be a book, or a skin whose catalog model data is not 706802. The permission
     * code passed to allows is 2 for books and 1 for skins, and the target must pass minePickaxe
     * inside the player inventory.
     */
    private static boolean eligible(Slot slot) {
        boolean book = MineSkillBookModel.isBook(cursor());
        String id = MineSkinCatalog.skinId(cursor());
        return slot != null
                && (book || id != null && MineSkinCatalog.modelData(id) != 706802)
                && MineModControl.allows(book ? 2 : 1)
                && MineSkinCatalog.minePickaxe(slot.m_7993_())
                && playerInventoryIndex(slot) >= 0;
    }

    /**
     * NBT type 3 is an int tag, so a CustomModelData stored as any other type never counts as
     * equipped.
     */
    private static boolean alreadyEquipped(ItemStack pickaxe, String skinId) {
        if (pickaxe == null || pickaxe.m_41619_() || skinId == null || !pickaxe.m_41782_()) return false;

        CompoundTag tag = pickaxe.m_41783_();
        return tag != null
                && tag.m_128425_("CustomModelData", 3)
                && tag.m_128451_("CustomModelData") == MineSkinCatalog.modelData(skinId);
    }

    /**
     * A pickaxe with no tag, no int CustomModelData, or the value 706802 counts as having no skin
     * applied.
     */
    private static boolean hasAppliedSkin(ItemStack pickaxe) {
        return pickaxe.m_41782_()
                && pickaxe.m_41783_().m_128425_("CustomModelData", 3)
                && pickaxe.m_41783_().m_128451_("CustomModelData") != 706802;
    }

    /**
     * Half-open rectangle: the confirm button at x 282 with width 92 accepts logical x from 282 up
     * to but not including 374.
     */
    private static boolean inside(double x, double y, int left, int top, int width, int height) {
        return x >= left && y >= top && x < left + width && y < top + height;
    }

    // Puts the held item into the first empty player slot by simulating a click there
    private static int returnSkinToInventory(AbstractContainerScreen<?> screen, ItemStack expected) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns the player index that received the stack, or -1 when there is no player, no
        // game-mode handler, an empty stack or no slot succeeded.
        if (mc.f_91074_ == null || mc.f_91072_ == null || expected.m_41619_()) return -1;

        for (Slot slot : screen.m_6262_().f_38839_) {
            int index = playerInventoryIndex(slot);
            // Only empty player slots that accept the stack through m_5857_ are tried, and only
            // the first of them.
            if (index < 0 || !slot.m_7993_().m_41619_() || !slot.m_5857_(expected)) continue;

            // Press and release go to the slot centre, 8 units in from its corner, with button 0.
            double x = screen.getGuiLeft() + slot.f_40220_ + 8;
            double y = screen.getGuiTop() + slot.f_40221_ + 8;
            screen.m_6375_(x, y, 0);
            screen.m_6348_(x, y, 0);
            // Success is judged by the carried stack being empty afterwards; a partial or refused
            // placement gives -1 without trying another slot.
            return screen.m_6262_().m_142621_().m_41619_() ? index : -1;
        }

        return -1;
    }

    private static boolean validModal(AbstractContainerScreen<?> screen) {
        Minecraft mc = Minecraft.m_91087_();
        // Requires the same menu id, an empty carried stack and permission still granted for the
        // modal kind.
        if (active == null || mc.f_91074_ == null || screen.m_6262_().f_38840_ != active.menuId
                || !screen.m_6262_().m_142621_().m_41619_()
                || !MineModControl.allows(active.book ? 2 : 1)) return false;

        ItemStack pickaxe = mc.f_91074_.m_150109_().m_8020_(active.pickaxeSlot);
        ItemStack skin = mc.f_91074_.m_150109_().m_8020_(active.skinSlot);
        // Books are re-read through ability and skins through skinId, so the id at skinSlot must
        // still equal the snapshot id.
        String currentId = active.book ? MineSkillBookModel.ability(skin) : MineSkinCatalog.skinId(skin);
        // Skins also require the pickaxe to still be unskinned, and the skin slot must hold a
        // matching stack at least as large as the copy. If the player moved the skin away, the id
        // read from the slot no longer matches and the modal closes.
        return MineSkinCatalog.minePickaxe(pickaxe)
                && active.pickaxeId.equals(MineSkinCatalog.pickaxeId(pickaxe))
                && (active.book || !hasAppliedSkin(pickaxe))
                && active.skinId.equals(currentId)
                && ItemStack.m_150942_(skin, active.skinItem)
                && skin.m_41613_() >= active.skinItem.m_41613_();
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        if (!inventory(event)) {
            active = null;
            return;
        }

        AbstractContainerScreen<?> screen = inventoryScreen(event.getScreen());
        GuiGraphics graphics = event.getGuiGraphics();
        // With a modal open, the hint is not drawn; the modal is drawn instead, or dropped if the
        // inventory no longer matches.
        if (active != null) {
            if (!validModal(screen)) {
                active = null;
                return;
            }
            renderModal(screen, graphics, event.getMouseX(), event.getMouseY());
            return;
        }

        Slot slot = slotUnderMouse(screen, event.getMouseX(), event.getMouseY());
        if (!eligible(slot)) return;

        int x = screen.getGuiLeft() + slot.f_40220_;
        int y = screen.getGuiTop() + slot.f_40221_;
        // Pulse follows a sine of the clock in milliseconds divided by 165, mapped to 0 to 1.
        // Alpha is then 101 plus round(pulse times 95), from 101 to 196: at pulse 0.5 it is 101 +
        // 48 = 149. The low 24 bits match the RGB of PRIMARY.
        float pulse = (float) (0.5D + 0.5D * Math.sin(System.currentTimeMillis() / 165.0D));
        int glow = ((101 + Math.round(pulse * 95.0F)) << 24) | 0x006F68EC;

        graphics.m_280168_().m_85836_();
        // Moves outline and tip to depth 340 so they draw over the slot contents; the matching pop
        // comes after the tip.
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 340.0F);
        // Four 2-unit bars form a frame with a 2-unit gap around the 16x16 slot: top, bottom,
        // left, then right.
        graphics.m_280509_(x - 4, y - 4, x + 20, y - 2, glow);
        graphics.m_280509_(x - 4, y + 18, x + 20, y + 20, glow);
        graphics.m_280509_(x - 4, y - 2, x - 2, y + 18, glow);
        graphics.m_280509_(x + 18, y - 2, x + 20, y + 18, glow);

        boolean book = MineSkillBookModel.isBook(cursor());
        boolean sameSkin = !book && alreadyEquipped(slot.m_7993_(), MineSkinCatalog.skinId(cursor()));
        boolean mustRemove = !book && hasAppliedSkin(slot.m_7993_());
        // Priority is same skin, then a skin already applied, then the book or skin prompt. A skin
        // already equipped on the pickaxe therefore shows the first message, not the removal one.
        String tip = sameSkin ? "Skin j\u00e1 aplicada"
                : mustRemove ? "Remova a skin atual primeiro"
                        : book ? "Clique direito para fundir livro" : "Clique direito para fundir";
        // Tip is at least 134 wide, or the text width plus 18 padding.
        int tipWidth = Math.max(134, Minecraft.m_91087_().f_91062_.m_92895_(tip) + 18);
        // Centred on the slot centre x + 8, then clamped 5 units from both screen edges. On a
        // 400-wide screen with width 134 and slot x 380, the centred 321 is clamped to 400 - 134 -
        // 5 = 261.
        int tipX = Math.max(5, Math.min(screen.f_96543_ - tipWidth - 5, x + 8 - tipWidth / 2));
        // Sits 32 units above the slot, but never above y 4.
        int tipY = Math.max(4, y - 32);
        graphics.m_280509_(tipX, tipY, tipX + tipWidth, tipY + 23, 0xED171625);
        graphics.m_280509_(tipX, tipY, tipX + tipWidth, tipY + 1, PRIMARY);
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, tip, tipX + tipWidth / 2,
                tipY + 7, sameSkin ? 0xFFFFB084 : 0xFFF9F7FF);
        graphics.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!inventory(event)) {
            active = null;
            return;
        }

        AbstractContainerScreen<?> screen = inventoryScreen(event.getScreen());
        // While the modal is open every press is cancelled, whatever the button. Only a left click
        // can confirm or cancel; clicks elsewhere leave the modal open.
        if (active != null) {
            consumeNextRelease = true;
            event.setCanceled(true);

            if (!validModal(screen)) {
                active = null;
                return;
            }
            if (event.getButton() != 0) return;

            ModalLayout layout = modalLayout(screen);
            double logicalX = layout.logicalX(event.getMouseX());
            double logicalY = layout.logicalY(event.getMouseY());
            if (inside(logicalX, logicalY, CONFIRM_X, ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT)) {
                confirm();
            } else if (inside(logicalX, logicalY, CANCEL_X, ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT)) {
                active = null;
            }
            return;
        }

        Slot slot = slotUnderMouse(screen, event.getMouseX(), event.getMouseY());
        if (!eligible(slot)) return;

        // A left click on an eligible slot is swallowed with its release, so the held skin is not
        // put into the pickaxe slot.
        if (event.getButton() == 0) {
            consumeNextRelease = true;
            event.setCanceled(true);
            return;
        }
        if (event.getButton() != 1) return;

        // Copied before the held stack is placed back, so the snapshot keeps the held item and
        // count.
        ItemStack skinItem = cursor().m_41777_();
        boolean book = MineSkillBookModel.isBook(skinItem);
        String skinId = book ? MineSkillBookModel.ability(skinItem) : MineSkinCatalog.skinId(skinItem);
        // Without a usable id the right-click is left to the screen's normal handling.
        if (skinId == null || skinId.isBlank()) {
            return;
        }
        consumeNextRelease = true;
        event.setCanceled(true);
        // A skin over an already skinned pickaxe: the click is swallowed but no modal opens,
        // matching the removal hint.
        if (!book && hasAppliedSkin(slot.m_7993_())) {
            return;
        }

        int pickaxeIndex = playerInventoryIndex(slot);
        // Current and preview are separate copies. Only skins get the catalog model data written
        // into the preview, so a book modal shows the pickaxe unchanged.
        ItemStack original = slot.m_7993_().m_41777_();
        ItemStack preview = original.m_41777_();
        if (!book) {
            preview.m_41784_().m_128405_("CustomModelData", MineSkinCatalog.modelData(skinId));
        }

        consumeNextRelease = true;
        event.setCanceled(true);
        // The modal opens only after the held stack lands in an empty player slot, and that index
        // becomes skinSlot. If none is free, the click stays cancelled and nothing opens.
        int skinIndex = returnSkinToInventory(screen, skinItem);
        if (skinIndex < 0) return;

        active = new FusionModal(screen.m_6262_().f_38840_, pickaxeIndex, skinIndex,
                MineSkinCatalog.pickaxeId(original), skinId, original, preview, skinItem, book);
    }

    @SubscribeEvent
    public static void release(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!inventory(event)) {
            consumeNextRelease = false;
            active = null;
            return;
        }

        // Cancelled both after a swallowed press and whenever a modal is open, so no release
        // reaches the screen beneath it.
        if (consumeNextRelease || active != null) {
            event.setCanceled(true);
        }

        consumeNextRelease = false;
    }

    @SubscribeEvent
    public static void escape(ScreenEvent.KeyPressed.Pre event) {
        if (active == null) return;
        if (!inventory(event)) {
            active = null;
            return;
        }
        // 256 = escape key
        if (event.getKeyCode() == 256) {
            active = null;
        }
        // Every key press is cancelled while the modal is open, Escape included, so the inventory
        // screen stays open when only the modal closes.
        event.setCanceled(true);
    }

    private static void confirm() {
        Minecraft mc = Minecraft.m_91087_();
        AbstractContainerScreen<?> screen = inventoryScreen(mc.f_91080_);
        // Re-validates at click time, so a stale snapshot never sends a command.
        if (active == null || mc.f_91074_ == null || screen == null || !validModal(screen)) {
            active = null;
            return;
        }

        if (mc.m_91403_() != null) {
            // Sends the two player indices, for example "starfarm skinaplicar 3 12" for pickaxe
            // index 3 and skin index 12.
            mc.m_91403_().m_246623_("starfarm " + (active.book ? "livroaplicar " : "skinaplicar ")
                    + active.pickaxeSlot + " " + active.skinSlot);
        }

        // Cleared whether or not a connection existed to send the command.
        active = null;
    }

    /**
     * Converts between screen coordinates and the modal's logical space; logicalX and logicalY
     * invert screenX and screenY. With left 50 and scale 0.5, mouse x 191 maps to (191 - 50) / 0.5
     * = 282, the confirm button's left edge.
     */
    private record ModalLayout(float left, float top, float scale) {
        double logicalX(double mouseX) {
            return (mouseX - left) / scale;
        }

        double logicalY(double mouseY) {
            return (mouseY - top) / scale;
        }

        int screenX(int localX) {
            return Math.round(left + localX * scale);
        }

        int screenY(int localY) {
            return Math.round(top + localY * scale);
        }
    }

    private static ModalLayout modalLayout(AbstractContainerScreen<?> screen) {
        // Fits the modal with 8 units of margin per side, never above scale 1. On a 300x250
        // screen: 284/396 ≈ 0.717 and 234/314 ≈ 0.745, so scale ≈ 0.717 and left ≈ (300 - 284) / 2
        // = 8.
        float scale = Math.min(1.0F,
                Math.min((screen.f_96543_ - 16.0F) / MODAL_WIDTH,
                        (screen.f_96544_ - 16.0F) / MODAL_HEIGHT));
        // Lower limit of 0.2 keeps the modal drawable on tiny screens, even if it then overflows.
        scale = Math.max(0.2F, scale);
        return new ModalLayout((screen.f_96543_ - MODAL_WIDTH * scale) / 2.0F,
                (screen.f_96544_ - MODAL_HEIGHT * scale) / 2.0F,
                scale);
    }

    private static void renderModal(AbstractContainerScreen<?> screen, GuiGraphics graphics, int mouseX, int mouseY) {
        // The clock is advanced every modal frame, before the null check.
        VisualClock.beginFusionFrame();
        if (active == null) return;

        Minecraft mc = Minecraft.m_91087_();
        ModalLayout layout = modalLayout(screen);
        double logicalX = layout.logicalX(mouseX);
        double logicalY = layout.logicalY(mouseY);
        graphics.m_280262_();
        // Dims the whole screen behind the modal.
        graphics.m_280509_(0, 0, screen.f_96543_, screen.f_96544_, 0xD30A0814);
        graphics.m_280168_().m_85836_();
        // Origin moves to the layout corner at depth 450 and is scaled, so every later coordinate
        // is logical; the finally block pops it even if drawing throws.
        graphics.m_280168_().m_252880_(layout.left(), layout.top(), 450.0F);
        graphics.m_280168_().m_85841_(layout.scale(), layout.scale(), 1.0F);
        try {
            graphics.m_280509_(0, 0, MODAL_WIDTH, MODAL_HEIGHT, 0xFF171522);
            graphics.m_280509_(0, 0, MODAL_WIDTH, 2, PRIMARY);
            graphics.m_280509_(0, 34, MODAL_WIDTH, 35, 0xFF36314C);
            // X 198 is half of MODAL_WIDTH, the centre line used for all centred text.
            graphics.m_280137_(mc.f_91062_, active.book ? "FUS\u00c3O DE HABILIDADE" : "FUS\u00c3O DE SKINS",
                    198, 12, PRIMARY);

            if (active.book) {
                // Book panel spans x 112 to 284, centred on 198.
                int bx = 112;
                int by = 42;
                int bw = 172;
                int bh = 151;
                graphics.m_280509_(bx, by, bx + bw, by + bh, 0xFF252239);
                graphics.m_280509_(bx, by, bx + bw, by + 1, 0xFF48425C);
                graphics.m_280137_(mc.f_91062_,
                        MineSkillBookModel.enchantment(active.skinId) ? "LIVRO DE ENCANTAMENTO" : "LIVRO DE HABILIDADE",
                        198, by + 9, GOLD);
                renderModel(graphics, active.skinItem, 198, by + 83, bx + 5, by + 24, bx + bw - 5, by + bh - 5, layout);
            } else {
                int bw = 148;
                int bh = 151;
                int by = 42;
                int lx = 28;
                // Right panel starts at 396 - 28 - 148 = 220. The panels span 28 to 176 and 220 to
                // 368, so their centres are 102 and 294, with the arrow at 198 between them.
                int rx = MODAL_WIDTH - lx - bw;
                graphics.m_280509_(lx, by, lx + bw, by + bh, 0xFF252239);
                graphics.m_280509_(rx, by, rx + bw, by + bh, 0xFF252239);
                graphics.m_280509_(lx, by, lx + bw, by + 1, 0xFF48425C);
                graphics.m_280509_(rx, by, rx + bw, by + 1, 0xFF48425C);
                graphics.m_280137_(mc.f_91062_, "ATUAL", lx + bw / 2, by + 9, 0xFFC6C1CF);
                graphics.m_280137_(mc.f_91062_, "NOVA", rx + bw / 2, by + 9, GOLD);
                renderModel(graphics, active.current, lx + bw / 2, by + 83,
                        lx + 4, by + 23, lx + bw - 4, by + bh - 4, layout);
                renderModel(graphics, active.preview, rx + bw / 2, by + 83,
                        rx + 4, by + 23, rx + bw - 4, by + bh - 4, layout);
                graphics.m_280137_(mc.f_91062_, "\u279c", 198, by + 71, PRIMARY);
            }

            String itemName = active.skinItem.m_41786_().getString();
            // Names wider than 364 are cut to 348 units plus an ellipsis.
            if (mc.f_91062_.m_92895_(itemName) > 364) {
                itemName = mc.f_91062_.m_92834_(itemName, 348) + "\u2026";
            }
            graphics.m_280137_(mc.f_91062_, itemName, 198, 200, 0xFFF8F6FF);
            graphics.m_280509_(16, 215, 380, 254, 0x602E2A43);
            graphics.m_280137_(mc.f_91062_,
                    active.book
                            ? MineSkillBookModel.enchantment(active.skinId) ? "ENCANTAMENTO" : "HABILIDADE"
                            : "BENEF\u00cdCIOS",
                    198, 220, PRIMARY);
            if (active.book) {
                String skill = MineSkillBookModel.abilityName(active.skinId);
                // Enchantment keys drop the first 8 characters of the id; skill keys use the whole
                // id.
                String key = MineSkillBookModel.enchantment(active.skinId)
                        ? "starfirafarms:panel_enchant_unlocked_" + active.skinId.substring(8)
                        : "starfirafarms:panel_skill_unlocked_" + active.skinId;
                // Unlocked means a compound tag (type 10) named PublicBukkitValues whose m_128445_
                // value for the key is 1; it picks the upgrade or unlock label.
                boolean unlocked = active.current.m_41782_()
                        && active.current.m_41783_().m_128425_("PublicBukkitValues", 10)
                        && active.current.m_41783_().m_128469_("PublicBukkitValues")
                        .m_128445_(key) == 1;
                graphics.m_280137_(mc.f_91062_, skill + (unlocked ? " - +1 n\u00edvel" : " - desbloquear"),
                        198, 233, 0xFFDDD6F9);
                graphics.m_280137_(mc.f_91062_,
                        "Requer Picareta n\u00edvel " + MineSkillBookModel.requiredLevel(active.skinId),
                        198, 244, 0xFFD5D0F4);
            } else {
                graphics.m_280137_(mc.f_91062_, "Atual: \u2014       Nova: \u2014", 198, 236, 0xFFB8B2CB);
            }
            graphics.m_280137_(mc.f_91062_, MineModControl.fusionPrice(active.book), 198, 260, GOLD);
            graphics.m_280137_(mc.f_91062_,
                    active.book ? "LIVRO SER\u00c1 CONSUMIDO" : "A SKIN SER\u00c1 APLICADA \u00c0 PICARETA", 198, 273,
                    0xFFFFA6C9);

            // Hover uses the same logical mouse position as click, so the highlighted area always
            // matches the clickable one.
            button(graphics, mc, CANCEL_X, ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT, "Cancelar",
                    0xFF51465E, inside(logicalX, logicalY, CANCEL_X, ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT));
            button(graphics, mc, CONFIRM_X, ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT,
                    active.book ? "Fundir livro" : "Fundir skin",
                    PRIMARY, inside(logicalX, logicalY, CONFIRM_X, ACTION_Y, ACTION_WIDTH, ACTION_HEIGHT));
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    private static void renderModel(GuiGraphics graphics, ItemStack stack, int cx, int cy,
                                    int clipLeft, int clipTop, int clipRight, int clipBottom, ModalLayout layout) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without f_91073_ or for an empty stack.
        if (mc.f_91073_ == null || stack == null || stack.m_41619_()) return;

        boolean skillBook = MineSkillBookModel.isBook(stack);
        if (skillBook) {
            graphics.m_280168_().m_85836_();
            // The clip box is converted to screen coordinates with the layout, because the clip
            // does not follow the pose's translate and scale.
            graphics.m_280588_(layout.screenX(clipLeft), layout.screenY(clipTop),
                    layout.screenX(clipRight), layout.screenY(clipBottom));
            try {
                graphics.m_280168_().m_252880_(cx, cy, 470.0F);
                // Books are drawn flat at 5x size; the -8 offsets centre the 16-unit item on cx,
                // cy.
                graphics.m_280168_().m_85841_(5.0F, 5.0F, 1.0F);
                graphics.m_280480_(stack, -8, -8);
                graphics.m_280262_();
            } finally {
                graphics.m_280168_().m_85849_();
                graphics.m_280618_();
            }
            return;
        }

        float angle = VisualClock.fusionAngle();
        float renderScale = 63.0F;
        ItemDisplayContext context = ItemDisplayContext.NONE;

        graphics.m_280262_();
        graphics.m_280168_().m_85836_();
        graphics.m_280588_(layout.screenX(clipLeft), layout.screenY(clipTop),
                layout.screenX(clipRight), layout.screenY(clipBottom));
        graphics.m_280168_().m_252880_(cx, cy, 470.0F);
        // Negative Y scale flips the model upright, since GUI y grows downward; 63 sets its size
        // in logical units.
        graphics.m_280168_().m_85841_(renderScale, -renderScale, renderScale);
        // Rotates about the axis constant by the shared clock angle, so both panels spin in step.
        graphics.m_280168_().m_252781_(Axis.f_252436_.m_252977_(angle));

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        try {
            Lighting.m_84930_();
            // 15728880 = full-bright packed light
            mc.m_91291_().m_269128_(stack, context, 15728880, OverlayTexture.f_118083_,
                    graphics.m_280168_(), buffers, mc.f_91073_, 0);
            // Flushed before lighting, pose and clip are restored, so the batched model draws with
            // them still in effect.
            buffers.m_109911_();
        } finally {
            Lighting.m_84931_();
            graphics.m_280168_().m_85849_();
            graphics.m_280618_();
        }
    }

    private static void button(GuiGraphics graphics, Minecraft mc, int x, int y, int w, int h,
                               String label, int color, boolean hover) {
        // Hover swaps the base colour for a fixed lighter one; the label is centred 6 units below
        // the top edge.
        graphics.m_280509_(x, y, x + w, y + h, hover ? 0xFF8A82FC : color);
        graphics.m_280137_(mc.f_91062_, label, x + w / 2, y + 6, 0xFFFFFFFF);
    }
}
