/*
 * Builds the compressor screen's slots and eight synced integer values. On the server the data
 * reads live values from the block entity; on the client it returns what m_8050_ stored. Slots are
 * added as 12 inputs, the tool, 12 outputs, 27 player inventory slots, 9 hotbar slots and finally
 * the two upgrade slots, and upgradeSlotIndex depends on that order. Button id 0 toggles the
 * machine on or off.
 */
package com.alvemex.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class CompressorMenu extends AbstractContainerMenu {
  final CompressorBlockEntity machine;
  final ContainerData data;

  public CompressorMenu(int id, Inventory playerInventory, FriendlyByteBuf buf) {
    // The position read from the buffer must point at a CompressorBlockEntity in the player's
    // level, or the cast fails.
    this(id, playerInventory, (CompressorBlockEntity) playerInventory.f_35978_.m_9236_().m_7702_(buf.m_130135_()));
  }

  public CompressorMenu(int id, Inventory playerInventory, CompressorBlockEntity blockEntity) {
    super(ModContent.COMPRESSOR_MENU.get(), id);

    machine = blockEntity;

    final boolean client = playerInventory.f_35978_.m_9236_().f_46443_;
    // Holds the eight values on the client side.
    final int[] clientValues = new int[8];

    data = new ContainerData() {
      @Override
      public int m_6413_(int i) {
        // default covers index 7 and any index past 6.
        return client ? clientValues[i] : switch (i) {
          case 0 -> blockEntity.progress();
          case 1 -> blockEntity.goal();
          case 2 -> blockEntity.energy();
          case 3 -> blockEntity.capacity();
          case 4 -> blockEntity.running() ? 1 : 0;
          case 5 -> blockEntity.upgrades.potentialCount();
          case 6 -> blockEntity.upgrades.generationCount();
          default -> blockEntity.upgrades.consumptionCount();
        };
      }

      @Override
      public void m_8050_(int i, int v) {
        clientValues[i] = v;
      }

      @Override
      public int m_6499_() {
        return 8;
      }
    };

    m_38884_(data);

    for (int i = 0; i < 12; i++) {
      // A 4×3 grid with 17-pixel spacing: i = 5 sits in column 1, row 1, at (51, 68).
      m_38897_(new Slot(blockEntity.inventory(), CompressorBlockEntity.INPUT + i, 34 + i % 4 * 17, 51 + i / 4 * 17));
    }

    m_38897_(new Slot(blockEntity.inventory(), CompressorBlockEntity.TOOL, 130, 44));

    for (int i = 0; i < 12; i++) {
      // Output slots refuse every stack a player tries to place.
      m_38897_(new Slot(blockEntity.inventory(), CompressorBlockEntity.OUTPUT + i, 175 + i % 4 * 17, 51 + i / 4 * 17) {
        @Override
        public boolean m_5857_(ItemStack s) {
          return false;
        }
      });
    }

    for (int y = 0; y < 3; y++) {
      for (int x = 0; x < 9; x++) {
        // Player inventory slots 9–35 first, then hotbar slots 0–8 below them.
        m_38897_(new Slot(playerInventory, x + y * 9 + 9, 62 + x * 17, 125 + y * 17));
      }
    }

    for (int x = 0; x < 9; x++) {
      m_38897_(new Slot(playerInventory, x, 62 + x * 17, 179));
    }

    // Placed at -2000 so it is not drawn in the normal grid; it accepts only upgrades.
    m_38897_(new Slot(blockEntity.upgradeSlots, 0, -2000, -2000) {
      @Override
      public boolean m_5857_(ItemStack stack) {
        return MachineUpgrades.isUpgrade(stack);
      }
    });

    m_38897_(new Slot(blockEntity.upgradeSlots, 1, -2000, -2000) {
      @Override
      public boolean m_5857_(ItemStack stack) {
        return false;
      }
    });
  }

  /**
   * Index of the first upgrade slot, as the two upgrade slots are added last.
   */
  public int upgradeSlotIndex() {
    return f_38839_.size() - 2;
  }

  public int potentialCount() {
    return data.m_6413_(5);
  }

  public int generationCount() {
    return data.m_6413_(6);
  }

  public int consumptionCount() {
    return data.m_6413_(7);
  }

  public int progress() {
    return data.m_6413_(0);
  }

  public int goal() {
    return data.m_6413_(1);
  }

  public int energy() {
    return data.m_6413_(2);
  }

  public int capacity() {
    return data.m_6413_(3);
  }

  public boolean running() {
    return data.m_6413_(4) != 0;
  }

  @Override
  public boolean m_6366_(Player player, int id) {
    // Only id 0 is handled; any other id returns false.
    if (id == 0) {
      machine.toggle();
      return true;
    }

    return false;
  }

  @Override
  public ItemStack m_7648_(Player player, int index) {
    // Returns empty for every index, so shift-clicking moves nothing.
    return ItemStack.f_41583_;
  }

  @Override
  public boolean m_6875_(Player player) {
    // Still valid while the machine exists, m_58901_ is false and m_20238_ to the block's point
    // stays at or below 64.0.
    return machine != null && !machine.m_58901_() && player.m_20238_(Vec3.m_82512_(machine.m_58899_())) <= 64.0D;
  }
}
