/*
 * Recognises souvenir-flagged stacks of six specific items from their custom tag data and relabels
 * their tooltip with a seal line. rotation gives a steadily advancing angle measured from a clock
 * captured at class load. souvenirTooltip depends on retired and rewrites the gathered tooltip
 * elements in place, using a premium-styled seal when MineModControl allows PREMIUM.
 */
package com.alvemex.client;

import com.mojang.datafixers.util.Either;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RenderTooltipEvent;

public final class ClientMineFinishes
{
  /**
   * Captured at class initialisation; rotation is measured from this point.
   */
  private static final long START = System.nanoTime();
  private static final long REVOLUTION = 6_400_000_000L;
  private static final String SEAL = "ITEM DE RECORDA\u00c7\u00c3O";
  /**
   * floorMod keeps the phase in [0, REVOLUTION) even for a negative difference; for example, 1.6 s
   * elapsed gives 90 degrees.
   */
  public static float rotation()
  {
    // Degrees, one full turn per REVOLUTION nanoseconds.
    return (float) (Math.floorMod(System.nanoTime() - START, REVOLUTION) * (360.0D / REVOLUTION));
  }

  /**
   * Rejects null, any other item, stacks without a tag, a nonzero CustomModelData, a missing
   * PublicBukkitValues compound, the preset flag, or any of the three store and personal keys.
   * Then any one of the three souvenir or mine-pickaxe flags equal to 1 qualifies.
   */
  public static boolean retired(ItemStack stack)
  {
    if (stack == null || !(stack.m_150930_(Items.f_42422_)
        || stack.m_150930_(Items.f_42427_)
        || stack.m_150930_(Items.f_42385_)
        || stack.m_150930_(Items.f_42432_)
        || stack.m_150930_(Items.f_42390_)
        || stack.m_150930_(Items.f_42395_))) return false;
    CompoundTag tag = stack.m_41783_();
    if (tag == null || tag.m_128451_("CustomModelData") != 0
        || !tag.m_128425_("PublicBukkitValues", 10)) return false;
    CompoundTag values = tag.m_128469_("PublicBukkitValues");
    if (values.m_128445_("starfirafarms:preset_mine_pickaxe") == 1
        || values.m_128425_("starfirafarms:store_tool_type", 8)
        || values.m_128425_("starfirafarms:personal_pickaxe_id", 8)
        || values.m_128425_("starfirafarms:personal_pickaxe_token", 8)) return false;
    return values.m_128445_("starfirafarms:mine_souvenir") == 1
        || values.m_128445_("starfiraminas:mine_pickaxe") == 1
        || values.m_128445_("starfirafarms:mine_pickaxe") == 1;
  }

  public static boolean souvenirTooltip(
      RenderTooltipEvent.GatherComponents event)
  {
    // Non-retired stacks return false with the tooltip untouched; true means the tooltip was
    // rewritten.
    if (!retired(event.getItemStack())) return false;
    var elements = event.getTooltipElements();
    MutableComponent seal = MineModControl.allows(MineModControl.PREMIUM)
        ? SculkTextEffect.premium(SEAL)
        : Component.m_237113_(SEAL)
            .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
    // Index 0 is never replaced, and the first later element whose trimmed text already equals
    // SEAL is swapped for the styled seal.
    for (int i = 1; i < elements.size(); i++)
    {
      if (elements.get(i).left().map(text -> text.getString().trim().equals(SEAL)).orElse(false))
      {
        elements.set(i, Either.left(seal));
        return true;
      }
    }
    // With no existing seal, everything after the first element is dropped and the seal is
    // appended; an empty list stays empty but still returns true.
    if (!elements.isEmpty())
    {
      elements.subList(1, elements.size()).clear();
      elements.add(Either.left(seal));
    }
    return true;
  }

}
