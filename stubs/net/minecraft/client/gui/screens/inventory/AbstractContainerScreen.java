// Stand-in for Minecraft's AbstractContainerScreen: a menu screen with its image position, slots (drawn as recorded items), hovered slot and slot clicks, enough for alvemex.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected Slot f_97734_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        f_97734_ = null;
        // Slots get only their item, decorations and hover highlight; Minecraft also shows
        // empty-slot icons and drag-splitting previews.
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            m_280092_(graphics, slot);
            if (m_97774_(slot, mouseX, mouseY)) {
                f_97734_ = slot;
                graphics.m_280024_(slot.f_40220_, slot.f_40221_, slot.f_40220_ + 16, slot.f_40221_ + 16, 0x80FFFFFF, 0x80FFFFFF);
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        if (!f_97732_.m_142621_().m_41619_()) graphics.m_280480_(f_97732_.m_142621_(), mouseX - f_97735_ - 8, mouseY - f_97736_ - 8);
        graphics.m_280168_().m_85849_();
    }

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (f_97732_.m_142621_().m_41619_() && f_97734_ != null && f_97734_.m_6657_()) graphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
    }

    protected void m_280092_(GuiGraphics graphics, Slot slot) {
        graphics.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
        graphics.m_280370_(f_96547_, slot.m_7993_(), slot.f_40220_, slot.f_40221_);
    }

    private boolean m_97774_(Slot slot, double mouseX, double mouseY) { return m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY); }

    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - f_97735_, my = mouseY - f_97736_;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }

    private Slot m_97744_(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) if (slot.m_6659_() && m_97774_(slot, mouseX, mouseY)) return slot;
        return null;
    }

    protected boolean m_7467_(double mouseX, double mouseY, int left, int top, int button) {
        return mouseX < left || mouseY < top || mouseX >= left + f_97726_ || mouseY >= top + f_97727_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        Slot slot = m_97744_(mouseX, mouseY);
        if (slot != null) {
            // A slot click is only ever a pickup or a Shift quick move; Minecraft also handles
            // double-click collecting, drag splitting and middle-click cloning.
            m_6597_(slot, slot.f_40219_, button, Screen.m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        if (m_7467_(mouseX, mouseY, f_97735_, f_97736_, button) && !f_97732_.m_142621_().m_41619_()) {
            m_6597_(null, -999, button, ClickType.PICKUP);
            return true;
        }
        return false;
    }

    protected void m_6597_(Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = slot.f_40219_;
        if (f_96541_.f_91072_ != null) f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, button, type, f_96541_.f_91074_);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        // Hotbar number keys and the drop key over a slot go unhandled; Minecraft swaps or throws
        // the hovered item with them.
        if (f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) { m_7379_(); return true; }
        return false;
    }

    @Override
    public final void m_86600_() { m_181908_(); }

    protected void m_181908_() {}

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public T m_6262_() { return f_97732_; }

    @Override
    public void m_7379_() {
        // Nothing is sent: the close is traced and the in-process server player's menu is closed
        // directly, where Minecraft sends the close packet for the server to handle.
        standin.Trace.add("packet", "ServerboundContainerClose " + f_97732_.f_38840_);
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.f_36096_ = f_96541_.f_91074_.f_36095_; // LocalPlayer.closeContainer
        var server = net.minecraftforge.network.NetworkHooks.getLocalPlayer(); // the close packet reaches the server: back to the inventory menu
        if (server != null && server.f_36096_.f_38840_ == f_97732_.f_38840_) { server.f_36096_.m_6877_(server); server.f_36096_ = server.f_36095_; }
        super.m_7379_();
    }

    @Override
    public void m_7861_() { if (f_96541_ != null && f_96541_.f_91074_ != null) f_97732_.m_6877_(f_96541_.f_91074_); }

    public int getGuiLeft() { return f_97735_; }
    public int getGuiTop() { return f_97736_; }
}
