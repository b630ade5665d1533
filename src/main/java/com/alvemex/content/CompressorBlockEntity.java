/*
 * Runs a compressing machine whose 25-slot inventory uses slots 0–11 for inputs, 12 for a tool and
 * 13–24 for outputs, together with an energy buffer and a two-slot upgrade container. Each
 * serverTick first runs the upgrade ticker, then exchanges items with neighbours according to
 * per-face modes and the auto mode, and then, while running, advances a crafting cycle. A cycle
 * finds a recipe that matches an input and the tool, pays energy every tick, and after goal ticks
 * removes one input, wears the tool and stacks the upgrade-scaled result into the outputs. All
 * state goes into one CompoundTag, which also serves as the client update payload.
 */
package com.alvemex.content;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

public final class CompressorBlockEntity extends BlockEntity implements MenuProvider {
  /**
   * Defaults to true; loading keeps it true when the tag lacks AlveMexMachineSound.
   */
  private boolean machineSoundEnabled = true;

  public boolean machineSoundEnabled() {
    return machineSoundEnabled;
  }

  public void toggleMachineSound() {
    machineSoundEnabled = !machineSoundEnabled;
    m_6596_();

    // Same guarded m_7260_ call that syncConfig makes, with the block state passed unchanged as
    // both old and new.
    if (f_58857_ != null && !f_58857_.f_46443_) {
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
  }

  public final SimpleContainer upgradeSlots = new SimpleContainer(2) {
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
      // Only slot 0 accepts anything, and only stacks that MachineUpgrades.isUpgrade approves, so
      // slot 1 rejects every insert that goes through m_7013_.
      return slot == 0 && MachineUpgrades.isUpgrade(stack);
    }

    @Override
    public void m_6596_() {
      super.m_6596_();
      // Forwards to the block entity so that an upgrade change also reaches its m_6596_.
      CompressorBlockEntity.this.m_6596_();
    }
  };

  public final MachineUpgrades upgrades = new MachineUpgrades("alvemex:processador_blocos");
  /**
   * INPUT and OUTPUT are the first of twelve slots each (0–11 and 13–24); TOOL is the single slot
   * between them.
   */
  public static final int INPUT = 0, TOOL = 12, OUTPUT = 13;
  /**
   * Every slot change also calls the block entity's m_6596_ through this override.
   */
  private final SimpleContainer inv = new SimpleContainer(25) { @Override public void m_6596_() { super.m_6596_(); CompressorBlockEntity.this.m_6596_(); } };
  private final MachineEnergyStorage energy = new MachineEnergyStorage(100000, 2000, this::m_6596_);
  private final LazyOptional<IItemHandler> itemCap = LazyOptional.of(() -> new InvWrapper(inv));
  /**
   * goal starts at 100, but serverTick overwrites it with the upgraded recipe time on every tick
   * that finds a recipe.
   */
  private int progress, goal = 100;
  /**
   * Id of the recipe that progress counts toward; seeing a different recipe id resets progress to
   * 0.
   */
  private ResourceLocation activeRecipe;
  private boolean running = true;
  // Face modes: 0 = off, 1 = item input, 2 = item output, 3 = energy
  private final int[] faceModes = new int[6];
  private final MachineFaceCaps faceCaps = new MachineFaceCaps();
  // Auto mode bits: 1 = push outputs, 2 = pull inputs
  private int autoMode = 0;

  public boolean running() { return running; }
  public void toggle() { running = !running; m_6596_(); }
  /**
   * Uses the block's facing property when present, otherwise NORTH.
   */
  public Direction front() { return m_58900_().m_61138_(BlockStateProperties.f_61374_) ? m_58900_().m_61143_(BlockStateProperties.f_61374_) : Direction.NORTH; }
  public int faceMode(Direction direction) { return faceModes[direction.ordinal()]; }
  public int autoMode() { return autoMode; }
  /**
   * Steps 0→1→2→3→0 and leaves the front alone; faceCaps is invalidated so that cached per-side
   * handlers are rebuilt for the new mode.
   */
  public void cycleFace(Direction direction) { if (direction == front()) return; faceModes[direction.ordinal()] = (faceModes[direction.ordinal()] + 1) % 4; syncConfig(); faceCaps.invalidate(); }
  public void clearFaces() { Arrays.fill(faceModes, 0); syncConfig(); faceCaps.invalidate(); }
  /**
   * Masking with 3 cycles 0,1,2,3,0; value 3 sets both the push and the pull bit.
   */
  public void cycleAutoMode() { autoMode = (autoMode + 1) & 3; syncConfig(); }
  private void syncConfig() { m_6596_(); if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3); }

  private void transfer() {
    // Returns unless f_58857_ exists, f_46443_ is false and m_46467_() is a multiple of 5; each
    // call moves at most one batch, since every successful move returns at once.
    if (f_58857_ == null || f_58857_.f_46443_ || f_58857_.m_46467_() % 5L != 0L) {
      return;
    }

    for (Direction direction : Direction.values()) {
      if (direction == front()) {
        continue;
      }

      int mode = faceMode(direction);

      if (mode != 1 && mode != 2) {
        continue;
      }

      var other = f_58857_.m_7702_(f_58858_.m_121945_(direction));

      if (other == null) {
        continue;
      }

      var opt = other.getCapability(ForgeCapabilities.ITEM_HANDLER,
                                    direction.m_122424_());

      if (!opt.isPresent()) {
        continue;
      }

      IItemHandler handler = opt.orElseThrow(IllegalStateException::new);

      // Pulling needs face mode 1 and bit 2 of autoMode.
      if (mode == 1 && (autoMode == 2 || autoMode == 3)) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
          // Simulated extraction of one item only probes the slot; nothing leaves the neighbour
          // yet.
          ItemStack candidate = handler.extractItem(slot, 1, true);

          if (candidate.m_41619_()) {
            continue;
          }

          for (int i = 0; i < 12; i++) {
            ItemStack cur = inv.m_8020_(i);

            // Skips input slots that hold a different stack according to m_150942_; empty slots
            // are always eligible.
            if (!cur.m_41619_() && !ItemStack.m_150942_(cur, candidate)) {
              continue;
            }

            // An empty slot can take a full max stack; a slot holding 40 of a 64-max item has room
            // 24.
            int room = cur.m_41619_() ? candidate.m_41741_() : cur.m_41741_() - cur.m_41613_();

            if (room < 1) {
              continue;
            }

            // candidate was asked for one item, so its count is at most 1 and each pull moves a
            // single item.
            ItemStack got = handler.extractItem(slot, Math.min(room, candidate.m_41613_()), false);

            if (got.m_41619_()) {
              continue;
            }

            if (cur.m_41619_()) {
              inv.m_6836_(i, got);
            } else {
              cur.m_41769_(got.m_41613_());
            }

            m_6596_();
            return;
          }
        }
      } else if (mode == 2 && (autoMode == 1 || autoMode == 3)) {
        // Pushing needs face mode 2 and bit 1; output slots are tried in order and a copy is
        // offered so that the real stack only shrinks by what was accepted.
        for (int i = OUTPUT; i < inv.m_6643_(); i++) {
          ItemStack st = inv.m_8020_(i);

          if (st.m_41619_()) {
            continue;
          }

          // On a failed insert the remainder equals the copy, moved is 0 and the next output slot
          // is tried.
          ItemStack rem = ItemHandlerHelper.insertItemStacked(handler, st.m_41777_(), false);
          int moved = st.m_41613_() - rem.m_41613_();

          if (moved > 0) {
            st.m_41774_(moved);

            if (st.m_41619_()) {
              inv.m_6836_(i, ItemStack.f_41583_);
            }

            m_6596_();
            return;
          }
        }
      }
    }
  }

  public CompressorBlockEntity(BlockPos pos, BlockState state) {
    super(ModContent.COMPRESSOR_BE.get(), pos, state);
  }

  public SimpleContainer inventory() {
    return inv;
  }

  public int progress() {
    return progress;
  }

  public int goal() {
    return goal;
  }

  public int energy() {
    return energy.getEnergyStored();
  }

  public int capacity() {
    return energy.getMaxEnergyStored();
  }

  /**
   * The first non-empty input slot in order wins, paired with the first recipe in the list that
   * matches it together with the tool.
   */
  private CompressorRecipe recipe() {
    if (f_58857_ == null) {
      return null;
    }

    ItemStack tool = inv.m_8020_(TOOL);
    List<CompressorRecipe> all = f_58857_.m_7465_().m_44013_(ModContent.COMPRESSOR_RECIPE_TYPE.get());

    for (int i = 0; i < 12; i++) {
      ItemStack in = inv.m_8020_(i);

      if (in.m_41619_()) {
        continue;
      }

      for (CompressorRecipe recipe : all) {
        if (recipe.matches(in, tool)) {
          return recipe;
        }
      }
    }

    return null;
  }

  /**
   * Returns the first slot passing the ingredient test, which can differ from the slot that
   * matched in recipe(); -1 when none passes.
   */
  private int inputSlot(CompressorRecipe recipe) {
    for (int i = 0; i < 12; i++) {
      if (recipe.input().test(inv.m_8020_(i))) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Dry run of addLargeStack that leaves the inventory unchanged. For example, with 100 items of
   * max 64 and one output holding 50, 14 fit there, and two empty slots then take 64 and 22.
   */
  private boolean canInsertLargeStack(ItemStack add) {
    int left = add.m_41613_();

    for (int i = OUTPUT; i < inv.m_6643_(); i++) {
      ItemStack existing = inv.m_8020_(i);

      if (!existing.m_41619_() && ItemStack.m_150942_(existing, add)) {
        int room = existing.m_41741_() - existing.m_41613_();
        int moved = Math.min(room, left);

        left -= moved;

        if (left <= 0) {
          return true;
        }
      }
    }

    for (int i = OUTPUT; i < inv.m_6643_(); i++) {
      if (inv.m_8020_(i).m_41619_()) {
        left -= Math.min(add.m_41741_(), left);

        if (left <= 0) {
          return true;
        }
      }
    }

    return left <= 0;
  }

  private void addLargeStack(ItemStack stack) {
    // Works on a copy, so the caller's stack keeps its count.
    ItemStack add = stack.m_41777_();

    for (int i = OUTPUT; i < inv.m_6643_() && !add.m_41619_(); i++) {
      ItemStack existing = inv.m_8020_(i);

      if (!existing.m_41619_() && ItemStack.m_150942_(existing, add) && existing.m_41613_() < existing.m_41741_()) {
        int n = Math.min(add.m_41613_(), existing.m_41741_() - existing.m_41613_());

        existing.m_41769_(n);
        add.m_41774_(n);
      }
    }

    // Second pass fills empty output slots with at most a max stack each, splitting them from add
    // with m_255036_.
    for (int i = OUTPUT; i < inv.m_6643_() && !add.m_41619_(); i++) {
      if (inv.m_8020_(i).m_41619_()) {
        int n = Math.min(add.m_41613_(), add.m_41741_());

        inv.m_6836_(i, add.m_255036_(n));
        add.m_41774_(n);
      }
    }
  }

  public void serverTick() {
    // Upgrade ticking and neighbour transfer run even while the machine is stopped.
    MachineUpgradeTicker.tick(this, upgradeSlots, upgrades);
    transfer();

    if (!running) {
      return;
    }

    CompressorRecipe r = recipe();

    if (r == null) {
      // The reset only happens when progress is nonzero, which avoids calling m_6596_ on every
      // idle tick.
      if (progress != 0) {
        progress = 0;
        activeRecipe = null;
        m_6596_();
      }

      return;
    }

    if (!r.m_6423_().equals(activeRecipe)) {
      progress = 0;
      activeRecipe = r.m_6423_();
      m_6596_();
    }

    // Recomputed every tick, so changing upgrades mid-cycle moves the target; if progress already
    // exceeds the new goal, the next paid tick completes the cycle.
    goal = upgrades.acceleratedTicks(r.time());

    int energyPerTick = upgrades.scaleConsumptionAmount(r.energyPerTick());
    ItemStack result = upgrades.scaleOutputStack(r.result());

    // Waits without losing progress when energy is short or the outputs cannot hold the whole
    // scaled result.
    if (energy.getEnergyStored() < energyPerTick || !canInsertLargeStack(result)) {
      return;
    }

    if (!energy.consumeInternal(energyPerTick)) {
      return;
    }

    progress++;

    if (progress < goal) {
      m_6596_();
      return;
    }

    // Progress is cleared before the input lookup, so a -1 result ends the cycle without output.
    progress = 0;

    int slot = inputSlot(r);

    if (slot < 0) {
      return;
    }

    // Exactly one item is removed from the input slot, whatever the ingredient.
    inv.m_7407_(slot, 1);

    ItemStack tool = inv.m_8020_(TOOL);

    // Only damageable tools without an Unbreakable tag are worn; the slot is cleared when
    // m_220157_ returns true or the stack ends up empty.
    if (tool.m_41763_() && !tool.m_41784_().m_128471_("Unbreakable")) {
      if (tool.m_220157_(1, f_58857_.f_46441_, null) || tool.m_41619_()) {
        inv.m_6836_(TOOL, ItemStack.f_41583_);
      }
    }

    addLargeStack(result);
    // Clearing the id means the next tick sees a changed recipe and starts again from 0.
    activeRecipe = null;
    m_6596_();
  }

  @Override
  public Component m_5446_() {
    return Component.m_237115_("block.alvemex.processador_blocos");
  }

  @Override
  public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
    // The menu is bound to this block entity so that it works on its inventory.
    return new CompressorMenu(id, playerInventory, this);
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);

    tag.m_128379_("AlveMexMachineSound", machineSoundEnabled);
    tag.m_128365_("AlveMexUpgrades", upgrades.save());
    tag.m_128365_("AlveMexUpgradeSlots", upgradeSlots.m_7927_());

    // Empty slots are left out of the tag; loading treats a missing Item key as an empty slot.
    for (int i = 0; i < inv.m_6643_(); i++) {
      if (!inv.m_8020_(i).m_41619_()) {
        tag.m_128365_("Item" + i, inv.m_8020_(i).m_41739_(new CompoundTag()));
      }
    }

    tag.m_128405_("Energy", energy.getEnergyStored());
    tag.m_128405_("Progress", progress);

    if (activeRecipe != null) {
      tag.m_128359_("ActiveRecipe", activeRecipe.toString());
    }

    tag.m_128379_("Running", running);
    tag.m_128405_("AutoMode", autoMode);
    tag.m_128385_("FaceModes", faceModes);
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);

    // A missing key means true, so older tags keep sound on.
    machineSoundEnabled = !tag.m_128441_("AlveMexMachineSound") || tag.m_128471_("AlveMexMachineSound");

    if (tag.m_128441_("AlveMexUpgrades")) {
      upgrades.load(tag.m_128469_("AlveMexUpgrades"));
    }

    if (tag.m_128441_("AlveMexUpgradeSlots")) {
      // Type 10 selects a list of compound tags.
      upgradeSlots.m_7797_(tag.m_128437_("AlveMexUpgradeSlots", 10));
    }

    for (int i = 0; i < inv.m_6643_(); i++) {
      String key = "Item" + i;

      if (tag.m_128441_(key)) {
        // Every slot is overwritten, so the tag fully defines the inventory contents.
        inv.m_6836_(i, ItemStack.m_41712_(tag.m_128469_(key)));
      } else {
        inv.m_6836_(i, ItemStack.f_41583_);
      }
    }

    energy.restoreStored(tag.m_128451_("Energy"));
    progress = tag.m_128451_("Progress");
    activeRecipe = tag.m_128441_("ActiveRecipe") ? ResourceLocation.m_135820_(tag.m_128461_("ActiveRecipe")) : null;

    // Progress without a recorded recipe is discarded.
    if (activeRecipe == null) {
      progress = 0;
    }

    running = !tag.m_128441_("Running") || tag.m_128471_("Running");
    // autoMode is clamped to 0–3; floorMod below maps a saved -1 face mode to 3, ignores extra
    // entries and keeps current values for missing ones.
    autoMode = Math.max(0, Math.min(3,tag.m_128451_("AutoMode")));

    if (tag.m_128441_("FaceModes")) {
      int[] saved = tag.m_128465_("FaceModes");

      for (int i = 0; i < Math.min(6, saved.length); i++) {
        faceModes[i] = Math.floorMod(saved[i], 4);
      }
    }
  }

  @Override
  public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
    // A null side always gets a fresh LazyOptional of the energy storage; a real side gets the
    // cached faceCaps entry only when it is not the front and its mode is 3.
    if (capability == ForgeCapabilities.ENERGY && (side == null || side != front() && faceMode(side) == 3)) {
      return side == null ? LazyOptional.of(() -> energy).cast() : faceCaps.get(side, () -> energy);
    }

    // Mode 1 sides expose a view of the twelve input slots and mode 2 sides a view of the twelve
    // outputs, with opposite boolean flags; other modes fall through to the superclass.
    if (capability == ForgeCapabilities.ITEM_HANDLER && side != null && side != front()) {
      if (faceMode(side) == 1) {
        return faceCaps.get(side, () -> MachineItemHandler.view(inv, INPUT, 12, true, false, null));
      } else if (faceMode(side) == 2) {
        return faceCaps.get(side, () -> MachineItemHandler.view(inv, OUTPUT, 12, false, true, null));
      }
    }

    return super.getCapability(capability, side);
  }

  @Override
  public CompoundTag m_5995_() {
    CompoundTag tag = new CompoundTag();
    // The update tag is the full save tag, so clients receive the inventory, energy and
    // configuration.
    m_183515_(tag);
    return tag;
  }

  @Override
  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  @Override
  public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet) {
    // The packet's tag is loaded through the same path as a saved tag.
    m_142466_(packet.m_131708_());
  }

  @Override
  public void invalidateCaps() {
    super.invalidateCaps();
    itemCap.invalidate();
    // Cached per-side handlers are dropped along with the item wrapper.
    faceCaps.invalidate();
  }

  @Override
  public Packet<ClientGamePacketListener> m_58483_() {
    // Delegates to getUpdatePacket, which builds its packet from this block entity.
    return getUpdatePacket();
  }
}
