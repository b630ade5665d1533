// Stand-in for Minecraft's Item: an item kind with its properties and the overridable use/tooltip/enchanting hooks, enough for alvemex.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    private final int maxStackSize, maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    @Nullable private final Item craftingRemainingItem;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize; this.maxDamage = properties.maxDamage; this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant; this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    @Override public Item m_5456_() { return this; }
    public ItemStack m_7968_() { return new ItemStack(this); }
    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }

    public String m_5524_() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    /**
     * Always passes here; the game's item starts eating when the item is edible.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}
    public int m_6473_() { return 0; }
    public boolean m_8120_(ItemStack stack) { return m_41459_() == 1 && m_41465_(); }
    public boolean m_8096_(BlockState state) { return false; }

    protected static BlockHitResult m_41435_(Level level, Player player, ClipContext.Fluid fluidMode) {
        // Reach is fixed at 5 blocks; Forge uses the player's block reach attribute.
        double yaw = Math.toRadians(-player.m_146908_()) - Math.PI, pitch = Math.toRadians(-player.m_146909_()), reach = 5.0;
        double h = -Math.cos(pitch);
        Vec3 eye = player.m_146892_(), end = eye.m_82520_(Math.sin(yaw) * h * reach, Math.sin(pitch) * reach, Math.cos(yaw) * h * reach);
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluidMode, player));
    }

    @Override public String toString() { ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this); return id == null ? getClass().getSimpleName() : id.m_135815_(); }

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        Item craftingRemainingItem;

        public Properties m_41487_(int max) { if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack."); maxStackSize = max; return this; }
        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        public Properties m_41486_() { fireResistant = true; return this; }
        public Properties m_41495_(Item remainder) { craftingRemainingItem = remainder; return this; }
    }
}
