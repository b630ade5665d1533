// Stand-in for Minecraft's Player: a living entity with a game profile, inventory, abilities, open menu and game mode, enough for alvemex.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private GameType gameType = GameType.SURVIVAL;
    private byte modelCustomisation = 0x7F;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(null, level);
        this.gameProfile = profile;
        this.f_36096_ = this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        if (profile.getId() != null) this.uuid = profile.getId();
        // Minecraft's constructor places the player at pos.getY() + 1; this stub keeps the height
        // of pos itself.
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        m_146922_(yRot); m_146867_();
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public boolean m_143403_(GameType mode) {
        if (mode == gameType) return false;
        gameType = mode;
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR;
        abilities.f_35936_ = abilities.f_35934_ = creative || spectator;
        abilities.f_35937_ = creative;
        abilities.f_35938_ = !spectator && mode != GameType.ADVENTURE;
        if (!abilities.f_35936_) abilities.f_35935_ = false; else if (spectator) abilities.f_35935_ = true;
        return true;
    }
    public boolean m_7500_() { return gameType == GameType.CREATIVE; }
    /** Adventure-mode CanPlaceOn tags are not kept here: only a player who may build may use an item on a block. */
    public boolean m_36204_(BlockPos pos, net.minecraft.core.Direction side, ItemStack stack) { return abilities.f_35938_; }
    @Override public boolean m_5833_() { return gameType == GameType.SPECTATOR; }
    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return !abilities.f_35934_ && super.m_6469_(source, amount); }

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }
    /**
     * Unlike Minecraft, this stub does not first accept blocks that need no correct tool, so only
     * the held item decides.
     */
    public boolean m_36298_(BlockState state) { return inventory.m_36056_().m_41735_(state); }
    public void m_36246_(Stat<?> stat) { standin.Trace.add("stat", m_6302_() + " " + stat); }

    public boolean m_36170_(PlayerModelPart part) { return (modelCustomisation & part.m_36445_()) == part.m_36445_(); }
    public void m_5661_(Component message, boolean actionBar) {}
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    /**
     * This stub returns the plain name, while Minecraft adds team formatting and hover text.
     */
    public Component m_5446_() { return m_7755_(); }
    @Override public String m_6302_() { return gameProfile.getName(); }
    /**
     * The value is fixed here, while Minecraft's eye height follows the pose and is lower when
     * crouching or swimming.
     */
    @Override public float m_20192_() { return 1.62F; }
}
