/*
 * Runs a machine block that turns stored energy and fluids from five tanks into item outputs held
 * in eighteen slots, choosing a runnable recipe whenever it is idle. serverTick drives the cycle:
 * it selects a recipe through chosen, pays the energy and fluid costs up front in reserveCosts,
 * keeps the scaled result in reservedOutput, counts progress toward goal, and then places the
 * result into the output slots through insert. Per-face modes in faceModes decide which sided
 * capabilities getCapability returns and which faces ejectOutputs pushes items through. All state,
 * including inventory and tanks, is written by m_183515_ and sent to clients as the update tag,
 * which m_142466_ reads back with clamped defaults.
 */
package com.alvemex.content;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * As a MenuProvider, m_7208_ opens a CompositorMenu bound to this block entity and m_5446_
 * supplies its title.
 */
public final class CompositorBlockEntity extends BlockEntity implements MenuProvider {
    private boolean machineSoundEnabled = true;

    public boolean machineSoundEnabled() {
        return machineSoundEnabled;
    }

    /**
     * Flips the flag and calls m_6596_. When f_58857_ is set and its f_46443_ flag is false, it
     * also calls m_7260_ with the current state as both the old and the new state.
     */
    public void toggleMachineSound() {
        this.machineSoundEnabled = !this.machineSoundEnabled;
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }


    /**
     * The container's change notifications are forwarded to the block entity's own m_6596_.
     * m_7013_ rejects every stack for slot 1. MachineUpgradeTicker reads these slots together with
     * upgrades at the start of every serverTick call.
     */
    public final SimpleContainer upgradeSlots = new SimpleContainer(2) {
        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            return slot == 0 && MachineUpgrades.isUpgrade(stack);  /* only slot 0 accepts upgrades */
        }

        @Override
        public void m_6596_() {
            super.m_6596_();
            CompositorBlockEntity.this.m_6596_();
        }
    };

    public final MachineUpgrades upgrades = new MachineUpgrades("alvemex:compositor");

    /**
     * Reads property f_61374_ when the block state has it and falls back to NORTH otherwise; every
     * face mode lookup compares against this direction.
     */
    public Direction front() {
        return this.m_58900_().m_61138_(BlockStateProperties.f_61374_)
            ? this.m_58900_().m_61143_(BlockStateProperties.f_61374_) : Direction.NORTH;
    }

    /**
     * The front face always reports mode 0, whatever faceModes stores for it, so it never exposes
     * a sided capability and is never used for ejection.
     */
    public int faceMode(Direction d) {
        return d == this.front() ? 0 : this.faceModes[d.ordinal()];
    }

    /**
     * Advances the stored mode through 0 to 5 and wraps, so 5 becomes 0; the front face is
     * ignored. faceCaps is invalidated afterwards because getCapability picks the handler from the
     * mode.
     */
    public void cycleFace(Direction d) {
        if (d == this.front()) return;
        this.faceModes[d.ordinal()] = (this.faceModes[d.ordinal()] + 1) % 6;
        this.sync();
        this.faceCaps.invalidate();
    }

    /**
     * Resets all six entries to 0, including the front's stored entry, which faceMode ignores
     * anyway.
     */
    public void clearFaces() {
        Arrays.fill(this.faceModes, 0);
        this.sync();
        this.faceCaps.invalidate();
    }

    /**
     * Index form for the five configurable faces. Indices outside 0 to 4 do nothing here and read
     * as mode 0 through faceMode(int).
     */
    public void cycleFace(int index) {
        if (index >= 0 && index < 5) this.cycleFace(this.configDirection(index));
    }

    public int faceMode(int index) {
        return index >= 0 && index < 5 ? this.faceMode(this.configDirection(index)) : 0;
    }

    /**
     * Maps index 0 to UP, 1 to f.m_122428_(), 2 to f.m_122427_(), 3 to DOWN, and 4 or any other
     * value to f.m_122424_(). The mapping follows front(), but faceModes is keyed by world
     * direction ordinal, so the same index names a different stored entry after the f_61374_ value
     * changes.
     */
    private Direction configDirection(int i) {
        Direction f = this.front();
        return switch (i) {
            case 0 -> Direction.UP;
            case 1 -> f.m_122428_();
            case 2 -> f.m_122427_();
            case 3 -> Direction.DOWN;
            default -> f.m_122424_();
        };
    }

    /**
     * These sizes are shared by the output inventory, the tank array, the capabilities and the NBT
     * loops. TANK_CAP is also the capacity the fluid handlers report.
     */
    public static final int OUTPUTS = 18, TANKS = 5, TANK_CAP = 16000;
    public static final int ENERGY_CAP = 10_000_000;
    /**
     * Holds outputs only. Recipes consume fluids and energy, not items. Changes are forwarded to
     * the block entity's m_6596_.
     */
    private final SimpleContainer inv = new SimpleContainer(OUTPUTS) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            CompositorBlockEntity.this.m_6596_();
        }
    };
    /**
     * Sided handlers fill one fixed tank, so the same fluid can sit in several tanks. For that
     * reason costs are summed across all tanks by fluidAmount.
     */
    private final FluidTank[] tanks = new FluidTank[TANKS];
    /**
     * Its change callback is this block entity's m_6596_.
     */
    private final MachineEnergyStorage energy = new MachineEnergyStorage(ENERGY_CAP, 100_000, this::m_6596_);

    private boolean running = true;
    private int autoMode = 1; /* 0 off, 1 eject, 2 push, 3 both */

    /**
     * Indexed by Direction.ordinal(), with values 0 to 5. Modes 1 to 3 expose a fill-only view of
     * tanks 0 to 2, mode 4 exposes the output slots and is used for ejection, mode 5 exposes
     * energy, and mode 0 falls through to the base capabilities.
     */
    private final int[] faceModes = new int[6];
    private final MachineFaceCaps faceCaps = new MachineFaceCaps();
    /**
     * progress counts ticks toward goal for the job held in reservedOutput. An empty
     * reservedOutput means no job has been paid for.
     */
    private int progress;
    private int goal = 100;
    private ItemStack reservedOutput = ItemStack.f_41583_;
    /**
     * When set, chosen considers only recipes whose output item's registry key equals it.
     */
    private ResourceLocation filter;

    /**
     * The tanks are built here because each anonymous FluidTank forwards content changes to this
     * instance's m_6596_.
     */
    public CompositorBlockEntity(BlockPos p, BlockState s) {
        super(ModContent.COMPOSITOR_BE.get(), p, s);
        for (int i = 0; i < TANKS; i++) {
            tanks[i] = new FluidTank(TANK_CAP, x -> true) {
                @Override
                protected void onContentsChanged() {
                    CompositorBlockEntity.this.m_6596_();
                }
            };
        }
    }

    public SimpleContainer inventory() { return inv; }

    public int energy() { return energy.getEnergyStored(); }

    public int tankAmount(int i) { return i >= 0 && i < TANKS ? tanks[i].getFluidAmount() : 0; }

    public FluidStack tankFluid(int i) { return i >= 0 && i < TANKS ? tanks[i].getFluid() : FluidStack.EMPTY; }

    public int capacity() { return energy.getMaxEnergyStored(); }
    public int progress() { return progress; }
    public int goal() { return goal; }
    public boolean running() { return running; }
    public void toggle() { running = !running; sync(); }
    public int autoMode() { return autoMode; }
    public boolean autoEject() { return autoMode == 1 || autoMode == 3; }
    public boolean autoPush() { return autoMode == 2 || autoMode == 3; }
    /**
     * The bit mask cycles the mode through 0, 1, 2, 3 and back, so 3 + 1 = 4 and 4 & 3 = 0.
     */
    public void cycleAutoMode() { autoMode = (autoMode + 1) & 3; sync(); }
    public ResourceLocation filter() { return filter; }

    /**
     * Acts as a toggle: passing the current filter again clears it to null, and passing a
     * different one replaces it.
     */
    public void setFilter(ResourceLocation f) {
        this.filter = Objects.equals(this.filter, f) ? null : f;
        this.sync();
    }

    /**
     * Returns an empty list until the block entity has a level.
     */
    public List<CompositorRecipe> recipes() {
        return this.f_58857_ == null ? List.of()
            : this.f_58857_.m_7465_().m_44013_(ModContent.COMPOSITOR_RECIPE_TYPE.get());
    }

    private int scaledEnergy(CompositorRecipe r) {
        return this.upgrades.scaleConsumptionAmount(r.energy());
    }

    /**
     * Scales each amount through upgrades and merges repeated fluids in recipe order. For example,
     * 1000 and 500 of the same fluid give 1500, and the long sum caps the total at
     * Integer.MAX_VALUE. Returns null when an id is unknown to the registry or resolves to
     * Fluids.f_76191_; callers treat null as not runnable.
     */
    private Map<Fluid, Integer> fluidCosts(CompositorRecipe r) {
        Map<Fluid, Integer> needs = new LinkedHashMap<>();
        for (CompositorRecipe.FluidReq q : r.fluids()) {
            Fluid f = ForgeRegistries.FLUIDS.getValue(q.fluid());
            if (f == null || f == Fluids.f_76191_) {
                return null;
            }
            int amount = this.upgrades.scaleConsumptionAmount(q.amount());
            needs.merge(f, amount, (a, b) -> (int) Math.min(Integer.MAX_VALUE, (long)a + b));
        }
        return needs;
    }

    /**
     * Checks scaled energy, scaled fluid totals across all tanks, and room for the scaled output
     * stack.
     */
    public boolean canRun(CompositorRecipe r) {
        if (this.energy() < this.scaledEnergy(r)) return false;
        var needs = this.fluidCosts(r);
        if (needs == null) return false;
        for (var e : needs.entrySet()) if (this.fluidAmount(e.getKey()) < e.getValue()) return false;
        return this.canFit(this.upgrades.scaleOutputStack(r.output()));
    }

    private int fluidAmount(Fluid f) {
        int a = 0;
        for (FluidTank t : tanks) if (t.getFluid().getFluid() == f) a += t.getFluidAmount();
        return a;
    }

    /**
     * Repeats the checks and returns false before taking anything if one fails. It then takes the
     * energy, and drains each fluid from the tanks in array order until the total is met; the
     * earlier checks let each drain loop end with rem at zero.
     */
    private boolean reserveCosts(CompositorRecipe r) {
        var needs = fluidCosts(r);
        if (needs == null || this.energy() < this.scaledEnergy(r)) return false;
        for (var e : needs.entrySet()) if (fluidAmount(e.getKey()) < e.getValue()) return false;
        if (!this.energy.consumeInternal(this.scaledEnergy(r))) return false;
        for (var e : needs.entrySet()) {
            int rem = e.getValue();
            for (FluidTank t : tanks) {
                if (rem <= 0 || t.getFluid().getFluid() != e.getKey()) continue;
                int d = Math.min(rem, t.getFluidAmount());
                rem -= t.drain(d, IFluidHandler.FluidAction.EXECUTE).getAmount();
            }
        }
        return true;
    }

    /**
     * Among filtered, runnable recipes, picks the one with the largest unscaled total fluid
     * amount. score starts at -1 so a recipe with no fluids scores 0 and can still win, and the
     * strict comparison keeps the earlier recipe on ties. For example, runnable totals of 1000,
     * 1500 and 1500 select the second recipe.
     */
    private CompositorRecipe chosen() {
        CompositorRecipe best = null;
        int score = -1;
        for (CompositorRecipe r : this.recipes()) {
            if (this.filter != null
                    && !ForgeRegistries.ITEMS.getKey(r.output().m_41720_()).equals(this.filter)) continue;
            if (!this.canRun(r)) continue;
            int sc = r.fluids().stream().mapToInt(CompositorRecipe.FluidReq::amount).sum();
            if (sc > score) {
                best = r;
                score = sc;
            }
        }
        return best;
    }

    /**
     * The upgrade ticker runs before the level check, so it also runs when f_58857_ is null or
     * f_46443_ is true. Ejection runs whenever m_46467_() is a multiple of 5, even while running
     * is false.
     */
    public void serverTick() {
        MachineUpgradeTicker.tick(this, this.upgradeSlots, this.upgrades);
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;
        if (this.autoEject() && this.f_58857_.m_46467_() % 5 == 0) this.ejectOutputs();
        if (!this.running) return;
        // Starting a job pays its costs at once and stores the scaled output. If the machine is
        // stopped or saved mid-job, reservedOutput keeps the paid result.
        if (this.reservedOutput.m_41619_()) {
            CompositorRecipe next = this.chosen();
            if (next == null) return;
            ItemStack output = this.upgrades.scaleOutputStack(next.output());
            if (!this.canFit(output) || !this.canRun(next)) return;
            int duration = this.upgrades.acceleratedTicks(next.time());
            if (!this.reserveCosts(next)) return;
            this.reservedOutput = output;
            this.goal = duration;
            this.progress = 0;
            this.m_6596_();
        }
        // Progress stalls, without losing the job, while the slots cannot take the reserved stack.
        // With goal 100, the pre-increment reaches 100 on the hundredth counting tick and the
        // stack is inserted then; with goal 1, the first tick finishes the job.
        if (!this.canFit(this.reservedOutput)) return;
        if (++this.progress < this.goal) {
            this.m_6596_();
            return;
        }
        this.insert(this.reservedOutput);
        this.reservedOutput = ItemStack.f_41583_;
        this.progress = 0;
        this.m_6596_();
    }

    /**
     * For each face in mode 4, asks the neighbour on that side for an item handler on side
     * d.m_122424_() and offers copies of the slots in order. It returns after the first slot that
     * moves anything, so at most one slot's items leave per call.
     */
    private void ejectOutputs() {
        for (Direction d : Direction.values()) {
            if (this.faceMode(d) != 4) continue;
            var other = this.f_58857_.m_7702_(this.f_58858_.m_121945_(d));
            if (other == null) continue;
            LazyOptional<IItemHandler> opt = other.getCapability(ForgeCapabilities.ITEM_HANDLER, d.m_122424_());
            if (!opt.isPresent()) continue;
            IItemHandler target = opt.orElseThrow(IllegalStateException::new);
            for (int i = 0; i < OUTPUTS; i++) {
                ItemStack st = this.inv.m_8020_(i);
                if (st.m_41619_()) continue;
                ItemStack rem = ItemHandlerHelper.insertItemStacked(target, st.m_41777_(), false);
                int moved = st.m_41613_() - rem.m_41613_();
                if (moved <= 0) continue;
                st.m_41774_(moved);
                if (st.m_41619_()) this.inv.m_6836_(i, ItemStack.f_41583_);
                this.m_6596_();
                return;
            }
        }
    }

    /**
     * Counts room in matching stacks first, then counts each empty slot as one full max stack of
     * add. For example, adding 40 with a max of 64 where one slot holds 50 of the same item leaves
     * 26 after 14 fit, and one empty slot covers the rest. A count of 0 returns true.
     */
    private boolean canFit(ItemStack add) {
        int left = add.m_41613_();
        for (int i = 0; i < OUTPUTS; i++) {
            ItemStack s = this.inv.m_8020_(i);
            if (s.m_41619_() || !ItemStack.m_150942_(s, add)) continue;
            int room = s.m_41741_() - s.m_41613_();
            int moved = Math.min(room, left);
            left -= moved;
            if (left <= 0) return true;
        }
        for (int i = 0; i < OUTPUTS; i++) if (this.inv.m_8020_(i).m_41619_()) {
            left -= Math.min(add.m_41741_(), left);
            if (left <= 0) return true;
        }
        return left <= 0;
    }

    /**
     * Fills in the same order as canFit and is only called after canFit returned true for this
     * stack, so the loops place the whole stack. Matching stacks grow in place, and empty slots
     * receive split copies.
     */
    private void insert(ItemStack stack) {
        ItemStack add = stack.m_41777_();
        for (int i = 0; i < OUTPUTS && !add.m_41619_(); i++) {
            ItemStack s = this.inv.m_8020_(i);
            if (s.m_41619_() || !ItemStack.m_150942_(s, add)) continue;
            int m = Math.min(s.m_41741_() - s.m_41613_(), add.m_41613_());
            if (m > 0) {
                s.m_41769_(m);
                add.m_41774_(m);
            }
        }
        for (int i = 0; i < OUTPUTS && !add.m_41619_(); i++) if (this.inv.m_8020_(i).m_41619_()) {
            int m = Math.min(add.m_41613_(), add.m_41741_());
            this.inv.m_6836_(i, add.m_255036_(m));
            add.m_41774_(m);
        }
    }

    @Override
    public Component m_5446_() { return Component.m_237113_("Compositor"); }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new CompositorMenu(id, inventory, this);
    }

    /**
     * Sideless queries get the whole energy storage or the five-tank handler. Sided queries depend
     * on faceMode, and a face whose mode matches no branch falls through to super.getCapability.
     */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> c, @Nullable Direction s) {
        if (c == ForgeCapabilities.ENERGY) {
            if (s == null) return LazyOptional.of(() -> energy).cast();
            return s != this.front() && this.faceMode(s) == 5 ? this.faceCaps.get(s, () -> energy) : super.getCapability(c, s);
        }
        if (c == ForgeCapabilities.FLUID_HANDLER) {
            if (s == null) return LazyOptional.of(() -> fluids).cast();
            int m = this.faceMode(s);
            if (m >= 1 && m <= 3) {
                // face modes 1..3 each expose one of the first three tanks, fill only
                int tankIndex = m - 1;
                // tankIndex is captured when the handler is created, so the view stays on that
                // tank and reports TANK_CAP as its capacity.
                return this.faceCaps.get(s, () -> new IFluidHandler() {
                    public int getTanks() { return 1; }

                    public FluidStack getFluidInTank(int i) { return i == 0 ? tanks[tankIndex].getFluid() : FluidStack.EMPTY; }

                    public int getTankCapacity(int i) { return i == 0 ? TANK_CAP : 0; }

                    public boolean isFluidValid(int i, FluidStack f) {
                        return i == 0 && tanks[tankIndex].isFluidValid(0, f);
                    }

                    public int fill(FluidStack f, FluidAction a) { return tanks[tankIndex].fill(f, a); }

                    public FluidStack drain(FluidStack f, FluidAction a) { return FluidStack.EMPTY; }

                    public FluidStack drain(int n, FluidAction a) { return FluidStack.EMPTY; }
                });
            }
        }
        // Mode 4 gives a view over all OUTPUTS slots through MachineItemHandler.view.
        if (c == ForgeCapabilities.ITEM_HANDLER && s != null && this.faceMode(s) == 4) {
            return this.faceCaps.get(s, () -> MachineItemHandler.view(this.inv, 0, OUTPUTS, false, true, null));
        }
        return super.getCapability(c, s);
    }

    /**
     * Invalidates faceCaps along with the base capabilities.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.faceCaps.invalidate();
    }

    /**
     * fill offers the fluid to the first non-empty tank holding an equal fluid, otherwise to the
     * first empty tank, and returns that one tank's result without trying another. If the matching
     * tank is full, the result is 0 even when an empty tank exists. drain(int) takes only from the
     * first non-empty tank.
     */
    private final IFluidHandler fluids = new IFluidHandler() {
        public int getTanks() { return TANKS; }

        public FluidStack getFluidInTank(int i) { return tanks[i].getFluid(); }

        public int getTankCapacity(int i) { return TANK_CAP; }

        public boolean isFluidValid(int i, FluidStack s) { return true; }

        public int fill(FluidStack s, FluidAction a) {
            for (FluidTank t : tanks) {
                if (!t.isEmpty() && t.getFluid().isFluidEqual(s)) return t.fill(s, a);
            }
            for (FluidTank t : tanks) {
                if (t.isEmpty()) return t.fill(s, a);
            }
            return 0;
        }

        public FluidStack drain(FluidStack s, FluidAction a) {
            for (FluidTank t : tanks) {
                if (t.getFluid().isFluidEqual(s)) return t.drain(s, a);
            }
            return FluidStack.EMPTY;
        }

        public FluidStack drain(int n, FluidAction a) {
            for (FluidTank t : tanks) {
                if (!t.isEmpty()) return t.drain(n, a);
            }
            return FluidStack.EMPTY;
        }
    };

    /**
     * Writes every field, including slots and tanks. m_5995_ reuses this method, so it is also
     * what clients receive. ReservedOutput, Filter and each ItemN key are written only when
     * present, and m_142466_ reads a missing key as absent.
     */
    @Override
    protected void m_183515_(CompoundTag t) {
        super.m_183515_(t);
        t.m_128379_("AlveMexMachineSound", this.machineSoundEnabled);
        t.m_128365_("AlveMexUpgrades", this.upgrades.save());
        t.m_128365_("AlveMexUpgradeSlots", this.upgradeSlots.m_7927_());
        t.m_128405_("Energy", this.energy());
        t.m_128405_("Progress", this.progress);
        t.m_128405_("ProgressGoal", this.goal);
        if (!this.reservedOutput.m_41619_()) t.m_128365_("ReservedOutput", MachineStackPersistence.save(this.reservedOutput));
        t.m_128379_("Running", this.running);
        t.m_128405_("AutoMode", this.autoMode);
        t.m_128385_("FaceModes", this.faceModes);
        if (this.filter != null) t.m_128359_("Filter", this.filter.toString());
        for (int i = 0; i < TANKS; i++) t.m_128365_("Tank" + i, this.tanks[i].writeToNBT(new CompoundTag()));
        for (int i = 0; i < OUTPUTS; i++) if (!this.inv.m_8020_(i).m_41619_()) {
            t.m_128365_("Item" + i, this.inv.m_8020_(i).m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_142466_(CompoundTag t) {
        super.m_142466_(t);
        // Missing keys fall back to defaults: the sound flag and Running become true, AutoMode
        // becomes 1 and is clamped to 0..3, and ProgressGoal becomes 100 with a minimum of 1.
        this.machineSoundEnabled = !t.m_128441_("AlveMexMachineSound") || t.m_128471_("AlveMexMachineSound");
        if (t.m_128441_("AlveMexUpgrades")) this.upgrades.load(t.m_128469_("AlveMexUpgrades"));
        if (t.m_128441_("AlveMexUpgradeSlots")) this.upgradeSlots.m_7797_(t.m_128437_("AlveMexUpgradeSlots", 10));
        this.energy.restoreStored(t.m_128451_("Energy"));
        this.reservedOutput = t.m_128441_("ReservedOutput")
            ? MachineStackPersistence.load(t.m_128469_("ReservedOutput")) : ItemStack.f_41583_;
        this.goal = Math.max(1, t.m_128441_("ProgressGoal") ? t.m_128451_("ProgressGoal") : 100);
        // Progress is forced to 0 when there is no reserved output and is otherwise clamped to
        // goal minus 1. For example, goal 100 with a saved 250 gives 99, so a loaded job always
        // needs at least one more tick.
        this.progress = this.reservedOutput.m_41619_() ? 0 : Math.max(0, Math.min(this.goal - 1, t.m_128451_("Progress")));
        this.running = !t.m_128441_("Running") || t.m_128471_("Running");
        this.autoMode = t.m_128441_("AutoMode") ? Math.max(0, Math.min(3, t.m_128451_("AutoMode"))) : 1;
        if (t.m_128441_("FaceModes")) {
            int[] saved = t.m_128465_("FaceModes");
            // Each entry is normalised with floorMod, so -1 becomes 5 and 7 becomes 1. A shorter
            // array leaves the later entries unchanged.
            for (int j = 0; j < Math.min(6, saved.length); j++) this.faceModes[j] = Math.floorMod(saved[j], 6);
        }
        this.filter = t.m_128441_("Filter") ? ResourceLocation.m_135820_(t.m_128461_("Filter")) : null;
        // A tank without a key keeps its current contents, but every slot without an ItemN key is
        // cleared, so a received tag replaces the whole inventory.
        for (int i = 0; i < TANKS; i++) {
            if (t.m_128441_("Tank" + i)) this.tanks[i].readFromNBT(t.m_128469_("Tank" + i));
        }
        for (int i = 0; i < OUTPUTS; i++) {
            this.inv.m_6836_(i, t.m_128441_("Item" + i)
                ? ItemStack.m_41712_(t.m_128469_("Item" + i)) : ItemStack.f_41583_);
        }
    }

    /**
     * Unlike toggleMachineSound, calls m_7260_ whenever f_58857_ is set, without checking
     * f_46443_.
     */
    private void sync() {
        this.m_6596_();
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    /**
     * The update tag is the full save data from m_183515_.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag t = new CompoundTag();
        this.m_183515_(t);
        return t;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Applies the packet's tag through m_142466_, the same path used for loading, so the client
     * takes every saved field.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        if (packet.m_131708_() != null) this.m_142466_(packet.m_131708_());
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
