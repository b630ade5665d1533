/*
 * Runs a 25-slot item processor. Each server tick it picks the first of 12 input stacks that
 * matches a processor recipe together with the item in the mesh slot. It advances progress by
 * paying energy, or caustic fluid when energy falls short, and on completion turns one input into
 * rolled drops in the 12 output slots. Progress, the active recipe id and a fractional caustic
 * counter carry over between ticks, and a change of matched recipe restarts progress. Per-side
 * face modes decide which sides expose input slots, output slots or energy, and which neighbours
 * are pulled from or ejected to on every fifth game tick. A non-empty item filter keeps unlisted
 * outputs from ever being rolled, upgrades scale time, consumption and output counts, and all
 * state goes through one tag that also serves as the client sync payload.
 */
package com.alvemex.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public final class ProcessorBlockEntity extends BlockEntity implements MenuProvider {
   public static final int ENERGY_CAPACITY = 100000;
   public static final int DEFAULT_ENERGY_PER_TICK = 20;
   public static final int INPUT_START = 0;
   /**
    * Slot layout of inv: inputs at 0 to 11, the mesh at 12 and outputs at 13 to 24, which adds up
    * to the 25 slots below.
    */
   public static final int INPUT_COUNT = 12;
   public static final int MESH_SLOT = 12;
   public static final int OUTPUT_START = 13;
   public static final int OUTPUT_COUNT = 12;
   /**
    * The override forwards each inventory change to the block entity's own m_6596_, so slot edits
    * follow the same path as other state changes.
    */
   private final SimpleContainer inv = new SimpleContainer(25) {
      public void m_6596_() {
         super.m_6596_();
         ProcessorBlockEntity.this.m_6596_();
      }
   };
   /**
    * Ticks completed toward progressGoal for activeRecipe. It is reset to zero while the machine
    * is stopped, when the mesh is missing, when no recipe matches, or when the matched recipe
    * changes.
    */
   private int progress;
   /**
    * Recomputed on each working tick from recipe time, mesh efficiency and upgrades; loading keeps
    * it at least 1.
    */
   private int progressGoal = 100;
   /**
    * Id of the recipe that progress was counted for. Comparing it with the recipe matched this
    * tick is what restarts progress when the inputs change.
    */
   private ResourceLocation activeRecipe;
   // Leftover caustic consumption in thousandths of a unit, carried between ticks
   private int causticFraction;
   private boolean running = true;
   // 0 = off, 1 = eject outputs, 2 = pull inputs, 3 = both
   private int autoMode = 1;
   // Per side: 0 = none, 1 = input, 2 = output, 3 = energy
   private final int[] faceModes = new int[6];
   /**
    * Per-side cache of the capability instances handed out by getCapability. It is invalidated
    * whenever face modes change and whenever capabilities are invalidated.
    */
   private final MachineFaceCaps faceCaps = new MachineFaceCaps();
   /**
    * Item ids in insertion order, capped at 12 by toggleFilter. An empty set lets every output
    * through.
    */
   private final LinkedHashSet<ResourceLocation> filters = new LinkedHashSet();
   private boolean machineSoundEnabled = true;
   private final FluidTank causticTank;
   private final MachineEnergyStorage energy;
   public final SimpleContainer upgradeSlots;
   public final MachineUpgrades upgrades;

   public boolean machineSoundEnabled() {
      return this.machineSoundEnabled;
   }

   /**
    * Flips the flag, marks the block entity and, only on the server, calls m_7260_ with the
    * current state, as sync does, so the new value travels with the next update.
    */
   public void toggleMachineSound() {
      this.machineSoundEnabled = !this.machineSoundEnabled;
      this.m_6596_();
      if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
         this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
      }

   }

   public ProcessorBlockEntity(BlockPos pos, BlockState state) {
      super(ModContent.PROCESSOR_BE.get(), pos, state);
      // An 8000-unit tank whose validator admits only the caustic quantonium source fluid. Every
      // content change marks the block entity.
      this.causticTank = new FluidTank(8000, (fluidStack) -> {
         return fluidStack.getFluid() == ModContent.CAUSTIC_QUANTONIUM_SOURCE.get();
      }) {
         protected void onContentsChanged() {
            ProcessorBlockEntity.this.m_6596_();
         }
      };
      // Energy buffer of ENERGY_CAPACITY with m_6596_ as its change callback; the 2000 is passed
      // through to MachineEnergyStorage.
      this.energy = new MachineEnergyStorage(ENERGY_CAPACITY, 2000, this::m_6596_);
      // Two upgrade slots. The placement check accepts only upgrade items and only in slot 0, so
      // slot 1 rejects every stack through m_7013_.
      this.upgradeSlots = new SimpleContainer(2) {
         public boolean m_7013_(int slot, ItemStack stack) {
            return slot == 0 && MachineUpgrades.isUpgrade(stack);
         }

         public void m_6596_() {
            super.m_6596_();
            ProcessorBlockEntity.this.m_6596_();
         }
      };
      // Upgrade state for the dust processor id. serverTick advances it together with upgradeSlots
      // through MachineUpgradeTicker.
      this.upgrades = new MachineUpgrades("alvemex:dust_processor");
   }

   public SimpleContainer inventory() {
      return this.inv;
   }

   public EnergyStorage energy() {
      return this.energy;
   }

   public int causticAmount() {
      return this.causticTank.getFluidAmount();
   }

   public int causticCapacity() {
      return this.causticTank.getCapacity();
   }

   public int energyStored() {
      return this.energy.getEnergyStored();
   }

   public int energyCapacity() {
      return this.energy.getMaxEnergyStored();
   }

   public boolean running() {
      return this.running;
   }

   public int progress() {
      return this.progress;
   }

   public int progressGoal() {
      return this.progressGoal;
   }

   public int outputSlots() {
      return OUTPUT_COUNT;
   }

   public int tier() {
      return 1;
   }

   public boolean autoEject() {
      return this.autoMode == 1 || this.autoMode == 3;
   }

   public boolean autoPush() {
      return this.autoMode == 2 || this.autoMode == 3;
   }

   public int autoMode() {
      return this.autoMode;
   }

   /**
    * Matches exactly ten mesh items by identity, and a stack for which m_41619_ is true is never a
    * mesh. serverTick does no work without a mesh, and availableFilterItems returns an empty list
    * without one.
    */
   public static boolean isMesh(ItemStack stack) {
      if (stack.m_41619_()) {
         return false;
      } else {
         Item item = stack.m_41720_();
         return item == ModContent.MESH.get() || item == ModContent.NETHERITE_MESH.get() || item == ModContent.GOLD_MESH.get() || item == ModContent.DIAMOND_MESH.get() || item == ModContent.IRON_MESH.get() || item == ModContent.QUANTONIUM_MESH.get() || item == ModContent.ALLTHEMODIUM_MESH.get() || item == ModContent.UNOBTAINIUM_MESH.get() || item == ModContent.VIBRANIUM_MESH.get() || item == ModContent.SAFIRA_MESH.get();
      }
   }

   /**
    * Read-only view of the live set: callers see later changes but must edit through toggleFilter
    * or clearFilters.
    */
   public Set<ResourceLocation> filters() {
      return Collections.unmodifiableSet(this.filters);
   }

   /**
    * True means the item may be produced. With no filters every item passes; otherwise only items
    * whose registry key is in the set pass.
    */
   public boolean isFiltered(Item item) {
      return this.filters.isEmpty() || this.filters.contains(ForgeRegistries.ITEMS.getKey(item));
   }

   /**
    * Removing a present id always succeeds, while an add is ignored once 12 ids are stored. A null
    * id does nothing and skips the sync, and any non-null id syncs even when the set stayed the
    * same.
    */
   public void toggleFilter(ResourceLocation id) {
      if (id != null) {
         if (this.filters.contains(id)) {
            this.filters.remove(id);
         } else if (this.filters.size() < 12) {
            this.filters.add(id);
         }

         this.sync();
      }
   }

   public void clearFilters() {
      this.filters.clear();
      this.sync();
   }

   /**
    * Mode 1 exposes only the 12 input slots with acceptsInput as the insertion check, and mode 2
    * only the 12 output slots with no check. Modes 0 and 3 return null, which getCapability treats
    * as no item handler on that side. The side must not be null, because faceMode indexes by its
    * ordinal.
    */
   public IItemHandler itemHandler(Direction side) {
      int mode = this.faceMode(side);
      if (mode == 1) {
         return MachineItemHandler.view(this.inv, INPUT_START, INPUT_COUNT, true, false, this::acceptsInput);
      } else {
         return mode == 2 ? MachineItemHandler.view(this.inv, OUTPUT_START, OUTPUT_COUNT, false, true, null) : null;
      }
   }

   /**
    * Only sides in mode 3 expose energy, and a null side gets none.
    */
   public IEnergyStorage energyHandler(Direction side) {
      return side != null && this.faceMode(side) == 3 ? this.energy : null;
   }

   public int faceMode(Direction side) {
      return this.faceModes[side.ordinal()];
   }

   /**
    * Falls back to NORTH when the block state has no FACING property.
    */
   public Direction front() {
      return this.m_58900_().m_61138_(ProcessorBlock.FACING) ? this.m_58900_().m_61143_(ProcessorBlock.FACING) : Direction.NORTH;
   }

   /**
    * The front side is skipped, so its mode stays as loaded or cleared. Other sides cycle 0, 1, 2,
    * 3 and back to 0. Cached face capabilities are dropped so the next query builds a handler for
    * the new mode, and a model data update is requested.
    */
   public void cycleFace(Direction side) {
      if (side != this.front()) {
         this.faceModes[side.ordinal()] = (this.faceModes[side.ordinal()] + 1) % 4;
         this.sync();
         this.faceCaps.invalidate();
         this.requestModelDataUpdate();
      }
   }

   public void clearFaces() {
      Arrays.fill(this.faceModes, 0);
      this.sync();
      this.faceCaps.invalidate();
      this.requestModelDataUpdate();
   }

   public void cycleAutoMode() {
      // The mask wraps 3 + 1 around to 0, giving the cycle 0, 1, 2, 3, 0.
      this.autoMode = this.autoMode + 1 & 3;
      this.sync();
   }

   /**
    * Steps through all four auto modes via cycleAutoMode, not just the eject setting.
    */
   public void toggleAutoEject() {
      this.cycleAutoMode();
   }

   /**
    * Stopping does not clear activeRecipe, but serverTick zeroes progress on every tick while
    * stopped.
    */
   public void setRunning(boolean value) {
      this.running = value;
      this.sync();
   }

   /**
    * Returns the first recipe in list order whose matches accepts the input with this mesh.
    * Returns null when none matches or when m_41619_ is true for the input.
    */
   private ProcessorRecipe findRecipe(ItemStack in, ItemStack mesh, List<ProcessorRecipe> recipes) {
      if (in.m_41619_()) {
         return null;
      } else {
         Iterator<ProcessorRecipe> recipeIterator = recipes.iterator();

         ProcessorRecipe candidate;
         do {
            if (!recipeIterator.hasNext()) {
               return null;
            }

            candidate = recipeIterator.next();
         } while(!candidate.matches(in, mesh));

         return candidate;
      }
   }

   /**
    * Insertion check for the input-side item handler and for pullInputs. With no level, recipes
    * cannot be looked up, so every stack is accepted.
    */
   public boolean acceptsInput(ItemStack stack) {
      return this.f_58857_ == null ? true : this.findRecipeForInputOnly(stack) != null;
   }

   /**
    * Unlike findRecipe, this tests the input ingredient and checks the mesh ingredient only when
    * the mesh slot holds something, so inputs can go in before a mesh is placed. Example: with an
    * empty mesh slot, any recipe whose input accepts the stack counts.
    */
   private ProcessorRecipe findRecipeForInputOnly(ItemStack stack) {
      if (this.f_58857_ != null && !stack.m_41619_()) {
         ItemStack mesh = this.inv.m_8020_(MESH_SLOT);
         Iterator recipeIterator = this.f_58857_.m_7465_().m_44013_((RecipeType)ModContent.PROCESSOR_RECIPE_TYPE.get()).iterator();

         ProcessorRecipe r;
         do {
            if (!recipeIterator.hasNext()) {
               return null;
            }

            r = (ProcessorRecipe)recipeIterator.next();
         } while(!r.input().test(stack) || !mesh.m_41619_() && !r.mesh().test(mesh));

         return r;
      } else {
         return null;
      }
   }

   /**
    * For choosing filters, lists one single-count copy of each distinct output item from every
    * recipe whose mesh ingredient accepts the current mesh, in recipe order. Duplicates are
    * removed by Item, so outputs that differ only in tag data appear once. Without a level or a
    * recognised mesh the list is empty.
    */
   public List<ItemStack> availableFilterItems() {
      List<ItemStack> out = new ArrayList();
      if (this.f_58857_ != null && isMesh(this.inv.m_8020_(MESH_SLOT))) {
         LinkedHashSet<Item> seen = new LinkedHashSet();
         Iterator recipeIterator = this.f_58857_.m_7465_().m_44013_((RecipeType)ModContent.PROCESSOR_RECIPE_TYPE.get()).iterator();

         while(true) {
            while(true) {
               while(true) {
                  if (!recipeIterator.hasNext()) {
                     return out;
                  }

                  ProcessorRecipe r = (ProcessorRecipe)recipeIterator.next();
                  if (r.mesh().test(this.inv.m_8020_(MESH_SLOT))) {
                     Iterator outputIterator = r.outputs().iterator();

                     while(outputIterator.hasNext()) {
                        ProcessorRecipe.Output o = (ProcessorRecipe.Output)outputIterator.next();
                        if (seen.add(o.stack().m_41720_())) {
                           out.add(o.stack().m_255036_(1));
                        }
                     }
                  }
               }
            }
         }
      } else {
         return out;
      }
   }

   /**
    * Base energy per tick of the recipe, scaled by the upgrades' consumption rule.
    */
   private int recipeEnergyPerTick(ProcessorRecipe recipe) {
      return this.upgrades.scaleConsumptionAmount(recipe.energyPerTick());
   }

   /**
    * Whole caustic units due this tick: the carried fraction plus the multiplier in thousandths,
    * divided by 1000. With multiplier 0.75 this gives 0 when the fraction is 0, and 1 when it is
    * 750.
    */
   private int causticPerTick() {
      return (this.causticFraction + (int)Math.round(1000.0D * this.upgrades.consumptionMultiplier())) / 1000;
   }

   /**
    * Must use the same multiplier as causticPerTick. It keeps the remainder below 1000 for the
    * next tick and drains the whole units passed in. Trace with multiplier 0.75: first tick, total
    * 750, fraction 750, nothing drained; second tick, total 1500, fraction 500, one unit drained.
    */
   private void debitCaustic(int amount) {
      int total = this.causticFraction + (int)Math.round(1000.0D * this.upgrades.consumptionMultiplier());
      this.causticFraction = total % 1000;
      if (amount > 0) {
         this.causticTank.drain(amount, IFluidHandler.FluidAction.EXECUTE);
      }

   }

   /**
    * Upgrades tick before the client-side check. On the server the order is: pull every fifth
    * tick, eject, then recipe work. An early return leaves progress as it was.
    */
   public void serverTick() {
      MachineUpgradeTicker.tick(this, this.upgradeSlots, this.upgrades);
      if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
         if (this.autoPush() && this.f_58857_.m_46467_() % 5L == 0L) {
            this.pullInputs();
         }

         // ejectOutputs has its own five-tick gate, so this call only moves items on those ticks.
         if (this.autoEject()) {
            this.ejectOutputs();
         }

         // Stopping or losing the mesh zeroes progress on every tick but keeps activeRecipe.
         if (!this.running) {
            this.progress = 0;
         } else {
            ItemStack mesh = this.inv.m_8020_(MESH_SLOT);
            if (!isMesh(mesh)) {
               this.progress = 0;
            } else {
               int slot = -1;
               ProcessorRecipe recipe = null;
               List<ProcessorRecipe> recipes = this.f_58857_.m_7465_().m_44013_((RecipeType)ModContent.PROCESSOR_RECIPE_TYPE.get());

               // Slots are scanned from 0 upward and the first slot with a matching recipe wins,
               // so earlier input slots are always worked first.
               for(int i = 0; i < INPUT_COUNT; ++i) {
                  recipe = this.findRecipe(this.inv.m_8020_(i), mesh, recipes);
                  if (recipe != null) {
                     slot = i;
                     break;
                  }
               }

               if (recipe == null) {
                  // Marks only when progress was non-zero, so an idle machine does not mark on
                  // every tick.
                  if (this.progress != 0) {
                     this.progress = 0;
                     this.activeRecipe = null;
                     this.m_6596_();
                  }

               } else {
                  // A recipe other than the one progress was counted for restarts from zero. This
                  // also fires on the first working tick, when activeRecipe is null.
                  if (!recipe.m_6423_().equals(this.activeRecipe)) {
                     this.progress = 0;
                     this.activeRecipe = recipe.m_6423_();
                     this.m_6596_();
                  }

                  int efficiency = EnchantmentHelper.m_44843_(ModContent.MESH_EFFICIENCY.get(), mesh);
                  // Each efficiency level cuts 12 percent, with a floor of 20 ticks applied before
                  // upgrades accelerate the result. Example: time 200 at efficiency 3 gives
                  // round(200 × 0.64) = 128; at efficiency 9 the factor turns negative, so the
                  // goal is 20.
                  this.progressGoal = this.upgrades.acceleratedTicks(Math.max(20, Math.round(recipe.time() * (1.0F - efficiency * 0.12F))));
                  int energyPerTick = this.recipeEnergyPerTick(recipe);
                  int causticPerTick = this.causticPerTick();
                  // Caustic fluid is used as fuel only when there is not enough energy
                  boolean useCaustic = this.energy.getEnergyStored() < energyPerTick;
                  // While caustic is in use, at least one unit must be present even when
                  // causticPerTick is 0, so a fractional tick never runs on an empty tank.
                  if (!useCaustic || this.causticTank.getFluidAmount() >= Math.max(1, causticPerTick)) {
                     // Checks room for the largest drops fortune could give. Without it, progress
                     // is capped at progressGoal - 1, so the machine waits one step short of
                     // completion without paying fuel.
                     if (!this.hasPotentialOutputSpace(recipe)) {
                        this.progress = Math.min(this.progress, Math.max(0, this.progressGoal - 1));
                     } else {
                        // Drops are rolled before the final tick is paid, so the exact roll can be
                        // checked for space. A roll that does not fit is discarded, progress is
                        // held at the last step, and a new roll is made next tick.
                        List<ItemStack> readyDrops = this.progress + 1 >= this.progressGoal ? this.roll(recipe) : null;
                        if (readyDrops != null && !this.canFit(readyDrops)) {
                           this.progress = Math.max(0, this.progressGoal - 1);
                        } else {
                           // Only one fuel is paid per tick. If consumeInternal fails, the tick
                           // ends without advancing.
                           if (useCaustic) {
                              this.debitCaustic(causticPerTick);
                           } else if (!this.energy.consumeInternal(energyPerTick)) {
                              return;
                           }

                           // The motor sound plays at most once every 36 game ticks while work
                           // advances.
                           if (this.machineSoundEnabled && this.f_58857_.m_46467_() % 36L == 0L) {
                              this.f_58857_.m_5594_(null, this.f_58858_, SoundEvent.m_262824_(new ResourceLocation("alvemex", "token_generator_motor")), SoundSource.BLOCKS, 0.28F, 1.08F);
                           }

                           ++this.progress;
                           // readyDrops is rolled whenever progress + 1 reaches the goal, so it is
                           // non-null whenever the completion branch runs.
                           if (this.progress < this.progressGoal) {
                              this.m_6596_();
                           } else {
                              // The item is taken from the slot matched this tick, and a copy of
                              // each drop goes into the outputs, merging into matching stacks
                              // first.
                              this.inv.m_8020_(slot).m_41774_(1);
                              Iterator<ItemStack> dropIterator = readyDrops.iterator();

                              while(dropIterator.hasNext()) {
                                 ItemStack drop = dropIterator.next();
                                 this.insertStacked(drop.m_41777_());
                              }

                              this.progress = 0;
                              this.activeRecipe = null;
                              // Pull and eject run again right after completion, so freed input
                              // room and new outputs are handled this tick when the time gate
                              // allows.
                              if (this.autoPush() && this.f_58857_.m_46467_() % 5L == 0L) {
                                 this.pullInputs();
                              }

                              if (this.autoEject()) {
                                 this.ejectOutputs();
                              }

                              this.m_6596_();
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Rolls each filtered output. Fortune raises the chance by 12 percent per level, capped at 1,
    * and adds count × fortune / 5 plus a random draw bounded by fortune + 1; upgrades then scale
    * the count. Example: a chance of 0.5 at fortune 3 becomes 0.68, and a base count of 2 gets 1
    * guaranteed extra (6 / 5) plus the draw.
    */
   private List<ItemStack> roll(ProcessorRecipe recipe) {
      List<ItemStack> drops = new ArrayList();
      ItemStack mesh = this.inv.m_8020_(MESH_SLOT);
      int fortune = EnchantmentHelper.m_44843_(ModContent.MESH_FORTUNE.get(), mesh);
      Iterator outputIterator = recipe.outputs().iterator();

      while(outputIterator.hasNext()) {
         ProcessorRecipe.Output o = (ProcessorRecipe.Output)outputIterator.next();
         if (this.isFiltered(o.stack().m_41720_())) {
            float chance = Math.min(1.0F, o.chance() * (1.0F + fortune * 0.12F));
            if (this.f_58857_.f_46441_.m_188501_() <= chance) {
               ItemStack out = o.stack().m_41777_();
               if (fortune > 0) {
                  int guaranteed = out.m_41613_() * fortune / 5;
                  int extra = guaranteed + this.f_58857_.f_46441_.m_188503_(fortune + 1);
                  out.m_41769_(extra);
               }

               out.m_41764_(this.upgrades.scaleOutputCount(out.m_41613_()));
               drops.add(out);
            }
         }
      }

      return drops;
   }

   /**
    * Builds the worst-case drop list. Each filtered output with a chance above zero grows by count
    * × fortune / 5, the guaranteed extra in roll, plus fortune for the random part, and is then
    * scaled by upgrades. Example: count 2 at fortune 3 is sized as 2 + 1 + 3 = 6 before scaling.
    */
   private boolean hasPotentialOutputSpace(ProcessorRecipe recipe) {
      List<ItemStack> possible = new ArrayList();
      int fortune = EnchantmentHelper.m_44843_(ModContent.MESH_FORTUNE.get(), this.inv.m_8020_(MESH_SLOT));
      Iterator outputIterator = recipe.outputs().iterator();

      while(outputIterator.hasNext()) {
         ProcessorRecipe.Output out = (ProcessorRecipe.Output)outputIterator.next();
         if (this.isFiltered(out.stack().m_41720_()) && !(out.chance() <= 0.0F)) {
            // Largest stack this output can produce with the current fortune level
            ItemStack max = out.stack().m_41777_();
            if (fortune > 0) {
               max.m_41769_(max.m_41613_() * fortune / 5 + fortune);
            }

            max.m_41764_(this.upgrades.scaleOutputCount(max.m_41613_()));
            possible.add(max);
         }
      }

      return this.canFit(possible);
   }

   /**
    * Simulates placement on copies of the output slots, so the real inventory is untouched. Each
    * drop first tops up matching occupied slots up to the smaller of its own limit and the
    * container limit, then fills empty slots. Drops are placed in sequence, so later drops see the
    * room earlier ones took. Returns false as soon as one drop has items left over.
    */
   private boolean canFit(List<ItemStack> drops) {
      List<ItemStack> simulated = new ArrayList();

      for(int i = OUTPUT_START; i < OUTPUT_START + OUTPUT_COUNT; ++i) {
         simulated.add(this.inv.m_8020_(i).m_41777_());
      }

      Iterator<ItemStack> dropIterator = drops.iterator();

      while(dropIterator.hasNext()) {
         ItemStack add = dropIterator.next();
         int left = add.m_41613_();
         Iterator<ItemStack> simulatedIterator = simulated.iterator();

         while(simulatedIterator.hasNext()) {
            ItemStack cur = simulatedIterator.next();
            if (!cur.m_41619_() && ItemStack.m_150942_(cur, add)) {
               // room goes negative when a slot already holds more than the limit, so the next
               // line clamps it to zero.
               int room = Math.min(cur.m_41741_(), this.inv.m_6893_()) - cur.m_41613_();
               int moveAmount = Math.min(Math.max(0, room), left);
               cur.m_41769_(moveAmount);
               left -= moveAmount;
               if (left <= 0) {
                  break;
               }
            }
         }

         if (left > 0) {
            for(int i = 0; i < simulated.size() && left > 0; ++i) {
               if (simulated.get(i).m_41619_()) {
                  int moveAmount = Math.min(add.m_41741_(), left);
                  simulated.set(i, add.m_255036_(moveAmount));
                  left -= moveAmount;
               }
            }
         }

         if (left > 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Places one drop into the real output slots in two passes, like canFit: first into matching
    * stacks, then into empty slots. Anything that fits nowhere stays in the passed copy and is not
    * stored.
    */
   private void insertStacked(ItemStack add) {
      int i;
      ItemStack cur;
      int moveAmount;
      for(i = OUTPUT_START; i < OUTPUT_START + OUTPUT_COUNT && !add.m_41619_(); ++i) {
         cur = this.inv.m_8020_(i);
         if (!cur.m_41619_() && ItemStack.m_150942_(cur, add)) {
            moveAmount = Math.min(cur.m_41741_() - cur.m_41613_(), add.m_41613_());
            if (moveAmount > 0) {
               cur.m_41769_(moveAmount);
               add.m_41774_(moveAmount);
            }
         }
      }

      for(i = OUTPUT_START; i < OUTPUT_START + OUTPUT_COUNT && !add.m_41619_(); ++i) {
         if (this.inv.m_8020_(i).m_41619_()) {
            moveAmount = Math.min(add.m_41741_(), add.m_41613_());
            this.inv.m_6836_(i, add.m_255036_(moveAmount));
            add.m_41774_(moveAmount);
         }
      }

   }

   /**
    * Moves at most one batch per call. For each non-front side in input mode, it asks the
    * neighbour for its item handler on the facing side and simulates taking up to 64 from each of
    * its slots. Stacks that acceptsInput rejects are skipped; otherwise the real extraction goes
    * into the first input slot with room, and the method returns.
    */
   private void pullInputs() {
      if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
         Direction[] directions = Direction.values();
         int directionCount = directions.length;

         for(int index = 0; index < directionCount; ++index) {
            Direction direction = directions[index];
            if (direction != this.front() && this.faceMode(direction) == 1) {
               BlockEntity other = this.f_58857_.m_7702_(this.f_58858_.m_121945_(direction));
               if (other != null) {
                  LazyOptional<IItemHandler> opt = other.getCapability(ForgeCapabilities.ITEM_HANDLER, direction.m_122424_());
                  if (opt.isPresent()) {
                     IItemHandler src = opt.orElseThrow(IllegalStateException::new);

                     for(int j = 0; j < src.getSlots(); ++j) {
                        ItemStack sample = src.extractItem(j, 64, true);
                        if (!sample.m_41619_() && this.acceptsInput(sample)) {
                           for(int i = 0; i < INPUT_COUNT; ++i) {
                              ItemStack cur = this.inv.m_8020_(i);
                              // Room is the smaller of the item limit and the container limit for
                              // an empty slot, what remains below that limit for a matching stack,
                              // and zero otherwise.
                              int space = cur.m_41619_() ? Math.min(sample.m_41741_(), this.inv.m_6893_()) : (ItemStack.m_150942_(cur, sample) ? Math.max(0, Math.min(cur.m_41741_(), this.inv.m_6893_()) - cur.m_41613_()) : 0);
                              if (space > 0) {
                                 int count = Math.min(space, sample.m_41613_());
                                 // The real extraction may return less than the simulation did, so
                                 // only what actually came back is stored.
                                 ItemStack taken = src.extractItem(j, count, false);
                                 if (!taken.m_41619_()) {
                                    if (cur.m_41619_()) {
                                       this.inv.m_6836_(i, taken.m_41777_());
                                    } else {
                                       cur.m_41769_(taken.m_41613_());
                                    }

                                    this.m_6596_();
                                    return;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Acts only on the server and on game ticks divisible by 5. It walks non-front sides in output
    * mode and offers each output stack, as a copy, to the neighbour's handler. The first slot that
    * moves anything is reduced by the moved count and the call returns, so at most one slot is
    * pushed per call.
    */
   private void ejectOutputs() {
      if (this.f_58857_ != null && !this.f_58857_.f_46443_ && this.f_58857_.m_46467_() % 5L == 0L) {
         Direction[] directions = Direction.values();
         int directionCount = directions.length;

         for(int index = 0; index < directionCount; ++index) {
            Direction direction = directions[index];
            if (direction != this.front() && this.faceMode(direction) == 2) {
               BlockEntity other = this.f_58857_.m_7702_(this.f_58858_.m_121945_(direction));
               if (other != null) {
                  LazyOptional<IItemHandler> opt = other.getCapability(ForgeCapabilities.ITEM_HANDLER, direction.m_122424_());
                  if (opt.isPresent()) {
                     IItemHandler target = opt.orElseThrow(IllegalStateException::new);

                     for(int i = OUTPUT_START; i < OUTPUT_START + OUTPUT_COUNT; ++i) {
                        ItemStack stack = this.inv.m_8020_(i);
                        if (!stack.m_41619_()) {
                           ItemStack remainder = ItemHandlerHelper.insertItemStacked(target, stack.m_41777_(), false);
                           int moved = stack.m_41613_() - remainder.m_41613_();
                           if (moved > 0) {
                              stack.m_41774_(moved);
                              if (stack.m_41619_()) {
                                 this.inv.m_6836_(i, ItemStack.f_41583_);
                              }

                              this.m_6596_();
                              return;
                           }
                        }
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * The fluid tank is offered on every side, including null, with a new LazyOptional on each
    * call. Energy and item handlers depend on the side and come from faceCaps, so repeated queries
    * for one side reuse a cached instance until it is invalidated. Everything else goes to the
    * superclass.
    */
   public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
      if (cap == ForgeCapabilities.FLUID_HANDLER) {
         return LazyOptional.of(() -> {
            return this.causticTank;
         }).cast();
      } else if (side != null && cap == ForgeCapabilities.ENERGY && this.faceMode(side) == 3) {
         return this.faceCaps.get(side, () -> {
            return this.energy;
         });
      } else {
         if (side != null && cap == ForgeCapabilities.ITEM_HANDLER) {
            IItemHandler handler = this.itemHandler(side);
            if (handler != null) {
               return this.faceCaps.get(side, () -> {
                  return handler;
               });
            }
         }

         return super.getCapability(cap, side);
      }
   }

   /**
    * Also clears the per-side cache, so no face handler outlives the block entity's capabilities.
    */
   public void invalidateCaps() {
      super.invalidateCaps();
      this.faceCaps.invalidate();
   }

   /**
    * Used by every settings change: marks the block entity and, only on the server, calls m_7260_
    * with the current state as both old and new state and flag 3.
    */
   private void sync() {
      this.m_6596_();
      if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
         this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
      }

   }

   /**
    * Writes every field needed by a reload or a client. Items are stored under Item plus slot
    * index, and only for slots that hold something, so load must treat a missing key as empty.
    * Face modes use the key Face plus ordinal.
    */
   protected void m_183515_(CompoundTag tag) {
      super.m_183515_(tag);
      tag.m_128379_("AlveMexMachineSound", this.machineSoundEnabled);
      tag.m_128365_("AlveMexUpgrades", this.upgrades.save());
      tag.m_128365_("AlveMexUpgradeSlots", this.upgradeSlots.m_7927_());
      tag.m_128405_("Progress", this.progress);
      tag.m_128405_("ProgressGoal", this.progressGoal);
      if (this.activeRecipe != null) {
         tag.m_128359_("ActiveRecipe", this.activeRecipe.toString());
      }

      tag.m_128405_("CausticFraction", this.causticFraction);
      tag.m_128405_("Energy", this.energy.getEnergyStored());
      tag.m_128365_("CausticTank", this.causticTank.writeToNBT(new CompoundTag()));
      tag.m_128379_("Running", this.running);
      tag.m_128405_("AutoMode", this.autoMode);
      Direction[] directions = Direction.values();
      int directionCount = directions.length;

      int i;
      for(i = 0; i < directionCount; ++i) {
         Direction direction = directions[i];
         tag.m_128405_("Face" + direction.ordinal(), this.faceModes[direction.ordinal()]);
      }

      ListTag filterList = new ListTag();
      Iterator<ResourceLocation> filterIterator = this.filters.iterator();

      while(filterIterator.hasNext()) {
         ResourceLocation id = filterIterator.next();
         filterList.add(StringTag.m_129297_(id.toString()));
      }

      tag.m_128365_("Filters", filterList);

      for(i = 0; i < this.inv.m_6643_(); ++i) {
         if (!this.inv.m_8020_(i).m_41619_()) {
            tag.m_128365_("Item" + i, this.inv.m_8020_(i).m_41739_(new CompoundTag()));
         }
      }

   }

   /**
    * Absent keys fall back to defaults: sound and running default to on, and auto mode is taken
    * from the older AutoEject key. A missing ActiveRecipe forces progress to 0, ProgressGoal is at
    * least 1, and CausticFraction is folded into 0 to 999, so -250 becomes 750. Every inventory
    * slot is overwritten, which lets the same method apply a client sync packet.
    */
   public void m_142466_(CompoundTag tag) {
      super.m_142466_(tag);
      this.machineSoundEnabled = !tag.m_128441_("AlveMexMachineSound") || tag.m_128471_("AlveMexMachineSound");
      if (tag.m_128441_("AlveMexUpgrades")) {
         this.upgrades.load(tag.m_128469_("AlveMexUpgrades"));
      }

      if (tag.m_128441_("AlveMexUpgradeSlots")) {
         this.upgradeSlots.m_7797_(tag.m_128437_("AlveMexUpgradeSlots", 10));
      }

      this.progress = tag.m_128451_("Progress");
      this.progressGoal = Math.max(1, tag.m_128451_("ProgressGoal"));
      this.activeRecipe = tag.m_128441_("ActiveRecipe") ? ResourceLocation.m_135820_(tag.m_128461_("ActiveRecipe")) : null;
      if (this.activeRecipe == null) {
         this.progress = 0;
      }

      this.causticFraction = Math.floorMod(tag.m_128451_("CausticFraction"), 1000);
      this.running = !tag.m_128441_("Running") || tag.m_128471_("Running");
      if (tag.m_128441_("AutoMode")) {
         // Stored values outside 0 to 3 are clamped, so 7 becomes 3.
         this.autoMode = Math.max(0, Math.min(3, tag.m_128451_("AutoMode")));
      } else {
         // Older saves stored only an auto-eject flag
         this.autoMode = tag.m_128441_("AutoEject") && !tag.m_128471_("AutoEject") ? 0 : 1;
      }

      Direction[] directions = Direction.values();
      int directionCount = directions.length;

      int i;
      for(i = 0; i < directionCount; ++i) {
         Direction direction = directions[i];
         this.faceModes[direction.ordinal()] = tag.m_128451_("Face" + direction.ordinal());
      }

      this.energy.restoreStored(tag.m_128451_("Energy"));
      if (tag.m_128441_("CausticTank")) {
         this.causticTank.readFromNBT(tag.m_128469_("CausticTank"));
      }

      // Filters are rebuilt from scratch, and entries for which m_135820_ returns null are
      // skipped.
      this.filters.clear();
      ListTag filterList = tag.m_128437_("Filters", 8);

      ResourceLocation id;
      for(i = 0; i < filterList.size(); ++i) {
         id = ResourceLocation.m_135820_(filterList.m_128778_(i));
         if (id != null) {
            this.filters.add(id);
         }
      }

      for(i = 0; i < this.inv.m_6643_(); ++i) {
         this.inv.m_6836_(i, tag.m_128441_("Item" + i) ? ItemStack.m_41712_(tag.m_128469_("Item" + i)) : ItemStack.f_41583_);
      }

   }

   /**
    * Fills a fresh tag through m_183515_, so the client payload carries everything the save
    * carries, inventory included.
    */
   public CompoundTag m_5995_() {
      CompoundTag tag = new CompoundTag();
      this.m_183515_(tag);
      return tag;
   }

   public ClientboundBlockEntityDataPacket getUpdatePacket() {
      return ClientboundBlockEntityDataPacket.m_195640_(this);
   }

   /**
    * Applies the packet's tag with the same loader used for saves, replacing client-side state.
    */
   public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet) {
      this.m_142466_(packet.m_131708_());
   }

   /**
    * Fixed literal display name, not a translation key.
    */
   public Component m_5446_() {
      return Component.m_237113_("Processador");
   }

   /**
    * Each opened menu is bound directly to this block entity.
    */
   @Nullable
   public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
      return new ProcessorMenu(id, inventory, this);
   }

   /**
    * Returns the same packet as getUpdatePacket.
    */
   public Packet m_58483_() {
      return this.getUpdatePacket();
   }
}
