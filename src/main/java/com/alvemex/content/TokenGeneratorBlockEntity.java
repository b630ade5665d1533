/*
 * Runs a fuel-burning machine that produces tokens. Fuel comes from a caustic fluid tank at 5 mB
 * per unit and from stabilized quantonium in input slots 0–11. While running, timed cycles add
 * tokens to a stored count, and each server tick moves that count into output slots 12–23. Slots
 * 24–33 hold the materials that upgrades consume; upgrades are a bitmask plus a tier from 1 to 5.
 * Each face has a mode that decides which item view neighbours get and where auto-pull and
 * auto-eject act. All state goes into one NBT tag, which is also the client sync payload.
 */
package com.alvemex.content;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

public final class TokenGeneratorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Defaults to on, and load keeps it on when the saved key is absent.
     */
    private boolean machineSoundEnabled = true;

    public boolean machineSoundEnabled() { return machineSoundEnabled; }

    public void toggleMachineSound() {
        machineSoundEnabled = !machineSoundEnabled;
        m_6596_();
        // Only the server sends the block update (flags 3), so clients see the new sound setting.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
    /**
     * Two slots read each tick by MachineUpgradeTicker; only slot 0 passes the placement check,
     * and only for items MachineUpgrades accepts.
     */
    public final SimpleContainer upgradeSlots = new SimpleContainer(2) {
        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            return slot == 0 && MachineUpgrades.isUpgrade(stack);
        }

        @Override
        public void m_6596_() {
            super.m_6596_();
            // Forwards slot changes to the block entity so that edits to the upgrade items are
            // saved with it.
            TokenGeneratorBlockEntity.this.m_6596_();
        }
    };
    /**
     * Supplies the output scaling, tick acceleration and consumption multiplier used by
     * generationAmount, productionGoal and consumeGoal.
     */
    public final MachineUpgrades upgrades = new MachineUpgrades("alvemex:gerador_de_tokens");
    /**
     * Base fuel cap; upgrade bit 2 doubles it to 800 through maxFuel.
     */
    public static final int MAX_FUEL = 400;
    public static final int FUEL_PER_ITEM = 1;
    /**
     * The fuel needed to start, and the level below which a running machine stops.
     */
    public static final int MIN_START = 40;
    public static final int FUEL_PER_MINUTE = 8;
    /**
     * Base ticks per production cycle before upgrade bits and acceleration adjust it.
     */
    public static final int PRODUCTION_TICKS = 400;
    /**
     * Base ticks between removals of one fuel unit.
     */
    public static final int CONSUME_TICKS = 150;

    /**
     * Holds 8000 mB and accepts only the caustic quantonium source fluid; loadFuel turns every 5
     * mB into one fuel unit.
     */
    private final FluidTank causticTank = new FluidTank(8_000, fluid -> fluid.getFluid() == ModContent.CAUSTIC_QUANTONIUM_SOURCE.get()) {
        @Override
        protected void onContentsChanged() {
            TokenGeneratorBlockEntity.this.m_6596_();
        }
    };
    /**
     * Slots 0–11 take fuel items, 12–23 hold produced tokens, and 24–33 hold upgrade materials.
     */
    private final SimpleContainer inv = new SimpleContainer(34) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            TokenGeneratorBlockEntity.this.m_6596_();
        }
    };

    private int fuel;
    private int productionTicks;
    private int consumeTicks;
    /**
     * Counts loadFuel calls so that fuel items are drawn only on every second call.
     */
    private int fuelIntakeTicks;
    /**
     * Counts running ticks toward the motor sound, which plays every 36 ticks.
     */
    private int motorTicks;
    private int tier = 1;
    private int upgradeMask;
    /**
     * Tokens made but not yet placed in output slots; they still count toward the output capacity
     * check.
     */
    private int storedTokens;
    /**
     * Id 0–7 of the upgrade chosen in the menu, or -1 for none.
     */
    private int selectedUpgrade = -1;
    private boolean running;
    /**
     * 0 off, 1 eject, 2 pull, 3 both; the bit tests are in autoEject and autoPush.
     */
    private int autoMode = 1;
    /**
     * Indexed by Direction ordinal: 1 is input, 2 is output, and 0 and 3 give no item handler.
     */
    private final int[] faceModes = new int[6];
    private final MachineFaceCaps faceCaps = new MachineFaceCaps();

    public TokenGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.TOKEN_GENERATOR_BE.get(), pos, state);
    }

    public SimpleContainer inventory() { return inv; }
    public int causticAmount() { return causticTank.getFluidAmount(); }
    public int causticCapacity() { return causticTank.getCapacity(); }

    /**
     * Mode 1 gives a view of slots 0–11 whose filter passes only stabilized quantonium; mode 2
     * gives a view of slots 12–23. Any other mode returns null, which makes getCapability fall
     * back to super.
     */
    public IItemHandler itemHandler(Direction side) {
        int mode = faceMode(side);
        if (mode == 1) {
            return MachineItemHandler.view(inv, 0, inputSlots(), true, false,
                    s -> s.m_150930_(ModContent.STABILIZED_QUANTONIUM.get()));
        }
        if (mode == 2) return MachineItemHandler.view(inv, 12, outputSlots(), false, true, null);
        return null;
    }
    public int selectedUpgrade() { return selectedUpgrade; }

    public void selectUpgrade(int id) {
        // Any id outside 0–7, including -1, clears the selection.
        selectedUpgrade = id >= 0 && id < 8 ? id : -1;
        m_6596_();
    }

    public int fuel() { return fuel; }
    public boolean running() { return running; }
    public int progress() { return productionTicks; }
    public int tier() { return tier; }
    public int upgradeMask() { return upgradeMask; }
    public int storedTokens() { return storedTokens; }
    public int maxFuel() { return (upgradeMask & (1 << 2)) != 0 ? MAX_FUEL * 2 : MAX_FUEL; }
    public int outputSlots() { return 12; }
    /**
     * The cap per output slot; for example tier 3 allows 900, so all 12 slots hold up to 10800
     * tokens.
     */
    public int outputStackLimit() { return switch (tier) { case 2 -> 300; case 3 -> 900; case 4 -> 1200; case 5 -> 2000; default -> 100; }; }
    public int inputSlots() { return 12; }

    /**
     * Removes from slots 24–33 in order until the amount is met and returns true only if all of it
     * was found; callers check counts first, so the removal is complete.
     */
    private boolean take(Item item, int amount) {
        for (int i = 24; i < 34 && amount > 0; i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(item)) {
                int taken = Math.min(amount, stack.m_41613_()); stack.m_41774_(taken); amount -= taken;
                if (stack.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
            }
        } return amount == 0;
    }

    private int count(Item item) { int n = 0; for (int i = 24; i < 34; i++) if (inv.m_8020_(i).m_150930_(item)) n += inv.m_8020_(i).m_41613_(); return n; }

    // Consome os três itens apenas se houver quantidade suficiente de todos.
    private boolean cost(Item first, int firstCount, Item second, int secondCount, Item third, int thirdCount) {
        if (count(first) < firstCount || count(second) < secondCount || count(third) < thirdCount) return false;
        take(first, firstCount); take(second, secondCount); take(third, thirdCount); return true;
    }

    /**
     * Ids 4–7 are the tier upgrades and share one recipe; each array lines up index by index with
     * requirementCounts.
     */
    public Item[] requirementItems(int id) {
        return switch (id) {
            case 0 -> new Item[]{ModContent.NVME_QUARTZO.get(), ModContent.QUARTZ_ALLOY.get(), ModContent.STAR_DUST.get()};
            case 1 -> new Item[]{ModContent.MEMORY_SAFIRA.get(), ModContent.QUANTONIUM_INGOT.get(), ModContent.STAR_DUST.get()};
            case 2 -> new Item[]{ModContent.QUARTZ_ALLOY.get(), ModContent.QUANTONIUM_INGOT.get()};
            case 3 -> new Item[]{ModContent.MEMORY_SAFIRA.get(), ModContent.QUANTONIUM_INGOT.get(), ModContent.STAR_DUST.get()};
            case 4, 5, 6, 7 -> new Item[]{ModContent.NVME_SAFIRIUM.get(), ModContent.QUARTZ_ALLOY.get(), ModContent.QUANTONIUM_INGOT.get()};
            default -> new Item[]{};
        };
    }

    public int[] requirementCounts(int id) {
        if (id < 4) return switch (id) { case 0 -> new int[]{2, 8, 16}; case 1 -> new int[]{2, 6, 24}; case 2 -> new int[]{12, 8}; default -> new int[]{2, 8, 20}; };
        // Tier ids scale with their distance from 3; for example id 5 gives mult 2, so it needs 2,
        // 16 and 8 items.
        int mult = id - 3; return new int[]{mult, 8 * mult, 4 * mult};
    }

    /**
     * Ids 0–3 are always available; a tier id maps to tier id−2 and only the next tier unlocks, so
     * at tier 1 only id 4 is open.
     */
    public boolean upgradeUnlocked(int id) {
        if (id < 4) return true;
        int wanted = id - 2;
        return wanted == tier + 1;
    }

    /**
     * Runs the same checks as applyUpgrade without taking any items, so the menu can show whether
     * the selected upgrade is ready.
     */
    public boolean canApplySelected() {
        int id = selectedUpgrade;
        if (id < 0 || id > 7 || !upgradeUnlocked(id) || (upgradeMask & (1 << id)) != 0) return false;
        Item[] items = requirementItems(id); int[] c = requirementCounts(id);
        for (int j = 0; j < items.length; j++) if (count(items[j]) < c[j]) return false;
        return true;
    }

    public boolean applyUpgrade(int id) {
        // A set bit rejects the id, so each upgrade, tier steps included, applies only once.
        if (id < 0 || id > 7 || !upgradeUnlocked(id) || (upgradeMask & (1 << id)) != 0) return false;
        Item[] items = requirementItems(id); int[] c = requirementCounts(id);
        for (int j = 0; j < items.length; j++) if (count(items[j]) < c[j]) return false;
        // Runs only after every count passed, so no partial cost is ever taken.
        for (int j = 0; j < items.length; j++) take(items[j], c[j]);
        if (id < 4) {
            upgradeMask |= 1 << id;
        } else {
            // For example id 4 raises the tier to 2; the tier's bit is also set, which blocks it
            // from being applied again.
            tier = id - 2;
            upgradeMask |= 1 << id;
        }
        selectedUpgrade = -1; m_6596_(); return true;
    }

    public void tryApplySelected() { if (canApplySelected()) applyUpgrade(selectedUpgrade); }

    /**
     * Only runs on the server. It drops every item in slots 24–33 at the block centre and resets
     * the mask, tier and selection; slots 0–23 and the upgrade slots are left as they are.
     */
    public void dropUpgradeRefunds(Level level) {
        if (level.f_46443_) return;
        for (int i = 24; i < 34; i++) {
            ItemStack st = inv.m_8020_(i);
            if (!st.m_41619_()) { Containers.m_18992_(level, f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5, st.m_41777_()); inv.m_6836_(i, ItemStack.f_41583_); }
        }
        upgradeMask = 0; tier = 1; selectedUpgrade = -1; m_6596_();
    }

    /**
     * Starting needs at least MIN_START fuel, while stopping is always allowed.
     */
    public void setRunning(boolean value) { if (value && fuel < MIN_START) return; running = value; m_6596_(); }

    public int faceMode(Direction direction) { return faceModes[direction.ordinal()]; }

    /**
     * Falls back to NORTH when the block state has no FACING property.
     */
    public Direction front() { return m_58900_().m_61138_(TokenGeneratorBlock.FACING) ? m_58900_().m_61143_(TokenGeneratorBlock.FACING) : Direction.NORTH; }

    public void cycleFace(Direction direction) {
        // The front face cannot be set; other faces cycle 0→1→2→3→0.
        if (direction == front()) return;
        faceModes[direction.ordinal()] = (faceModes[direction.ordinal()] + 1) % 4;
        m_6596_();
        if (f_58857_ != null) {
            if (!f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            // Dropping the cached face capabilities makes neighbours query again and get the
            // handler for the new mode.
            faceCaps.invalidate(); requestModelDataUpdate();
        }
    }

    public void clearFaces() {
        // Resets every face, front included, to mode 0.
        Arrays.fill(faceModes, 0);
        m_6596_();
        if (f_58857_ != null) {
            if (!f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            faceCaps.invalidate(); requestModelDataUpdate();
        }
    }

    public boolean autoEject() { return autoMode == 1 || autoMode == 3; }
    public boolean autoPush() { return autoMode == 2 || autoMode == 3; }
    public int autoMode() { return autoMode; }

    // 0 desligado, 1 auto-eject, 2 auto-push de combustível, 3 ambos.
    // Começa com auto-eject ligado.
    public void cycleAutoMode() {
        // Masking with 3 wraps mode 3 back to 0.
        autoMode = (autoMode + 1) & 3;
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    /**
     * Steps through all four modes rather than flipping only the eject bit.
     */
    public void toggleAutoEject() { cycleAutoMode(); }

    private int outputCount() {
        // Counts the buffered tokens plus any item in the output slots.
        int n = storedTokens;
        for (int i = 12; i < 12 + outputSlots(); i++) n += inv.m_8020_(i).m_41613_();
        return n;
    }

    private int baseGenerationAmount() {
        // Upgrade bit 1 doubles the base yield from 3 to 6 before the upgrades object scales it.
        return (upgradeMask & (1 << 1)) != 0 ? 6 : 3;
    }

    private int generationAmount() {
        return upgrades.scaleOutputCount(baseGenerationAmount());
    }

    private boolean canOutput() {
        // Production stops if a full batch would exceed capacity; for example at tier 1, 1198 held
        // plus 3 is more than 1200.
        return outputCount() + generationAmount() <= outputSlots() * outputStackLimit();
    }

    // Expõe ao cliente a duração efetiva de um ciclo de produção.
    public int productionGoalForClient() { return productionGoal(); }

    private int productionGoal() {
        // Bit 1 lengthens the cycle to 500 ticks and bit 0 then cuts it by a quarter, giving 375,
        // or 300 without bit 1.
        int base = (upgradeMask & (1 << 1)) != 0 ? 500 : PRODUCTION_TICKS;
        if ((upgradeMask & (1 << 0)) != 0) base = (int)(base * 0.75);
        return upgrades.acceleratedTicks(base);
    }

    private int consumeGoal() {
        int goal = (upgradeMask & (1 << 3)) != 0 ? 300 : CONSUME_TICKS;
        // Bit 0 divides the interval by 3 with a floor of 25; for example 150 becomes 50 and 300
        // becomes 100.
        if ((upgradeMask & (1 << 0)) != 0) goal = Math.max(25, goal / 3);
        double multiplier = Math.max(0.01, upgrades.consumptionMultiplier());
        // A larger multiplier shortens the interval; for example 50 ticks at 2.0 becomes 25. The
        // clamps keep the divisor positive and the result at least 1.
        return Math.max(1, (int)Math.floor(goal / multiplier));
    }

    private void loadFuel() {
        if (fuel < maxFuel() && causticTank.getFluidAmount() >= 5) {
            // For example with fuel at 390 of 400 and 100 mB in the tank, 10 units are added and
            // 50 mB drained.
            int units = Math.min(maxFuel() - fuel, causticTank.getFluidAmount() / 5);
            if (units > 0) { causticTank.drain(units * 5, IFluidHandler.FluidAction.EXECUTE); fuel += units; m_6596_(); }
        }
        // At most one item is used per intake, in the first input slot that holds stabilized
        // quantonium, and it adds one fuel unit.
        if (++fuelIntakeTicks < 2) return;
        fuelIntakeTicks = 0;
        for (int i = 0; i < inputSlots() && fuel < maxFuel(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(ModContent.STABILIZED_QUANTONIUM.get())) {
                stack.m_41774_(1); fuel = Math.min(maxFuel(), fuel + 1); if (stack.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
                m_6596_(); break;
            }
        }
    }

    public void serverTick() {
        MachineUpgradeTicker.tick(this, upgradeSlots, upgrades);
        // Pulling and ejecting happen only when the world time is a multiple of 5.
        if (autoPush() && f_58857_ != null && f_58857_.m_46467_() % 5L == 0L) pullInputs();
        loadFuel();
        if (autoEject() && f_58857_ != null && f_58857_.m_46467_() % 5L == 0L) ejectOutputs();
        // Moves buffered tokens into output slots that are empty or already hold tokens, up to the
        // per-slot limit, and keeps the rest for later ticks.
        if (storedTokens > 0) {
            for (int i = 12; i < 12 + outputSlots() && storedTokens > 0; i++) {
                ItemStack visible = inv.m_8020_(i);
                if (visible.m_41619_() || visible.m_150930_(ModContent.TOKEN.get())) {
                    int room = outputStackLimit() - (visible.m_41619_() ? 0 : visible.m_41613_());
                    int move = Math.min(room, storedTokens);
                    if (move > 0) {
                        if (visible.m_41619_()) inv.m_6836_(i, new ItemStack(ModContent.TOKEN.get(), move)); else visible.m_41769_(move);
                        storedTokens -= move;
                    }
                }
            }
        }
        // Fuel loading and token placement above still happen while the machine is stopped.
        if (!running) { motorTicks = 0; return; }
        if (++motorTicks >= 36) { motorTicks = 0; if (machineSoundEnabled && f_58857_ != null) f_58857_.m_5594_(null, f_58858_, SoundEvent.m_262824_(new ResourceLocation("alvemex", "token_generator_motor")), SoundSource.BLOCKS, 0.32F, 1F); }
        // Halts the machine and clears both cycle counters when fuel is too low to keep running.
        if (fuel < MIN_START) { running = false; productionTicks = 0; consumeTicks = 0; m_6596_(); return; }
        // Consumption advances even when a full output stalls production, so fuel is still burned.
        consumeTicks++;
        if (canOutput()) productionTicks++;
        // The finished batch goes to the buffer and reaches the slots on the next tick.
        if (productionTicks >= productionGoal()) { storedTokens += generationAmount(); productionTicks = 0; }
        // Takes one unit per interval, clamped at 0, and stops the machine once fuel drops below
        // MIN_START.
        if (consumeTicks >= consumeGoal()) { fuel = Math.max(0, fuel - FUEL_PER_ITEM); consumeTicks = 0; if (fuel < MIN_START) running = false; }
        m_6596_();
    }

    /**
     * For each non-front input face, asks the neighbour's handler from the opposite side. It
     * simulates an extraction of up to 64 items per slot, keeps only stabilized quantonium, and
     * really extracts into the first input slot with room. It returns after the first successful
     * move, so each call moves at most one stack.
     */
    private void pullInputs() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        for (Direction direction : Direction.values()) {
            if (direction == front() || faceMode(direction) != 1) continue;
            BlockEntity other = f_58857_.m_7702_(f_58858_.m_121945_(direction));
            if (other == null) continue;
            var opt = other.getCapability(ForgeCapabilities.ITEM_HANDLER, direction.m_122424_());
            if (!opt.isPresent()) continue;
            IItemHandler src = opt.orElseThrow(IllegalStateException::new);
            for (int j = 0; j < src.getSlots(); j++) {
                ItemStack sim = src.extractItem(j, 64, true);
                if (sim.m_41619_() || !sim.m_150930_(ModContent.STABILIZED_QUANTONIUM.get())) continue;
                for (int i = 0; i < inputSlots(); i++) {
                    ItemStack cur = inv.m_8020_(i);
                    // An empty slot takes up to the item's max stack size; a matching slot takes
                    // what is left of its own max.
                    int room = cur.m_41619_() ? sim.m_41741_() : (ItemStack.m_150942_(cur, sim) ? cur.m_41741_() - cur.m_41613_() : 0);
                    if (room <= 0) continue;
                    int n = Math.min(room, sim.m_41613_());
                    ItemStack got = src.extractItem(j, n, false);
                    if (!got.m_41619_()) {
                        if (cur.m_41619_()) inv.m_6836_(i, got); else cur.m_41769_(got.m_41613_());
                        m_6596_();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Pushes output slots 12–23 into neighbours on output faces, inserting a copy and removing
     * only what was accepted; it stops after the first slot that moved anything.
     */
    private void ejectOutputs() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        for (Direction direction : Direction.values()) {
            if (direction == front() || faceMode(direction) != 2) continue;
            BlockEntity other = f_58857_.m_7702_(f_58858_.m_121945_(direction));
            if (other == null) continue;
            var opt = other.getCapability(ForgeCapabilities.ITEM_HANDLER, direction.m_122424_());
            if (!opt.isPresent()) continue;
            IItemHandler target = opt.orElseThrow(IllegalStateException::new);
            for (int i = 12; i < 24; i++) {
                ItemStack stack = inv.m_8020_(i);
                if (stack.m_41619_()) continue;
                ItemStack rem = ItemHandlerHelper.insertItemStacked(target, stack.m_41777_(), false);
                int moved = stack.m_41613_() - rem.m_41613_();
                if (moved > 0) { stack.m_41774_(moved); if (stack.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_); m_6596_(); return; }
            }
        }
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.FLUID_HANDLER) {
            return LazyOptional.of(() -> causticTank).cast();
        }
        if (cap == ForgeCapabilities.ITEM_HANDLER && side != null) {
            IItemHandler handler = itemHandler(side);
            if (handler != null) return faceCaps.get(side, () -> handler);
        }
        return super.getCapability(cap, side);
    }

    /**
     * Also drops the cached per-face handlers so none of them outlives the block entity.
     */
    @Override public void invalidateCaps() { super.invalidateCaps(); faceCaps.invalidate(); }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag); tag.m_128379_("AlveMexMachineSound", machineSoundEnabled);
        tag.m_128365_("AlveMexUpgrades", upgrades.save()); tag.m_128365_("AlveMexUpgradeSlots", upgradeSlots.m_7927_());
        tag.m_128405_("Fuel", fuel); tag.m_128365_("CausticTank", causticTank.writeToNBT(new CompoundTag()));
        tag.m_128405_("Production", productionTicks); tag.m_128405_("Consume", consumeTicks); tag.m_128405_("FuelIntake", fuelIntakeTicks); tag.m_128379_("Running", running); tag.m_128405_("AutoMode", autoMode); tag.m_128405_("Tier", tier); tag.m_128405_("UpgradeMask", upgradeMask); tag.m_128405_("StoredTokens", storedTokens); tag.m_128405_("SelectedUpgrade", selectedUpgrade);
        for (Direction d : Direction.values()) tag.m_128405_("Face" + d.ordinal(), faceModes[d.ordinal()]);
        // Each non-empty slot is saved under its index; empty slots are left out, and load treats
        // a missing key as empty.
        for (int i = 0; i < 34; i++) { ItemStack s = inv.m_8020_(i); if (!s.m_41619_()) tag.m_128365_("Item" + i, MachineStackPersistence.save(s)); }
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag); machineSoundEnabled = !tag.m_128441_("AlveMexMachineSound") || tag.m_128471_("AlveMexMachineSound");
        if (tag.m_128441_("AlveMexUpgrades")) upgrades.load(tag.m_128469_("AlveMexUpgrades"));
        if (tag.m_128441_("AlveMexUpgradeSlots")) upgradeSlots.m_7797_(tag.m_128437_("AlveMexUpgradeSlots", 10));
        if (tag.m_128441_("CausticTank")) causticTank.readFromNBT(tag.m_128469_("CausticTank"));
        // The mask is read before fuel because maxFuel depends on bit 2.
        int saved = tag.m_128451_("Fuel"); upgradeMask = tag.m_128451_("UpgradeMask");
        // A saved fuel value above the cap is divided by 25 and rounded, so 5000 becomes 200.
        // Without AutoMode, a stored false AutoEject gives 0 and anything else gives 1. A tier of
        // 0 or a missing tier becomes 1, and a missing selection becomes -1.
        fuel = Math.min(maxFuel(), saved > maxFuel() ? (int) Math.round(saved / 25.0) : saved); productionTicks = tag.m_128451_("Production"); consumeTicks = tag.m_128451_("Consume"); fuelIntakeTicks = tag.m_128451_("FuelIntake"); running = tag.m_128471_("Running"); autoMode = tag.m_128441_("AutoMode") ? Math.max(0, Math.min(3, tag.m_128451_("AutoMode"))) : (tag.m_128441_("AutoEject") && !tag.m_128471_("AutoEject") ? 0 : 1); tier = Math.max(1, Math.min(5, tag.m_128451_("Tier") == 0 ? 1 : tag.m_128451_("Tier"))); storedTokens = tag.m_128451_("StoredTokens"); selectedUpgrade = tag.m_128441_("SelectedUpgrade") ? tag.m_128451_("SelectedUpgrade") : -1;
        for (Direction d : Direction.values()) faceModes[d.ordinal()] = tag.m_128451_("Face" + d.ordinal());
        // Sets every slot, so slots without a key are cleared.
        for (int i = 0; i < 34; i++) inv.m_6836_(i, tag.m_128441_("Item" + i) ? MachineStackPersistence.load(tag.m_128469_("Item" + i)) : ItemStack.f_41583_);
    }

    @Override public Component m_5446_() { return Component.m_237115_("block.alvemex.gerador_de_tokens"); }
    @Nullable @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return new TokenGeneratorMenu(id, inventory, this); }
    /**
     * The client receives the full saved state, inventory included.
     */
    @Override public CompoundTag m_5995_() { CompoundTag tag = new CompoundTag(); m_183515_(tag); return tag; }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    /**
     * Client sync reuses the same load path as disk data.
     */
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) { if (packet.m_131708_() != null) m_142466_(packet.m_131708_()); }
    @Override public Packet m_58483_() { return getUpdatePacket(); }
}
