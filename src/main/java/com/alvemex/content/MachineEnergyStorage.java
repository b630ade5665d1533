/*
 * Forge energy buffer that outside senders fill up to maxReceive per call. The super call sets
 * extraction to 0, so the machine drains the buffer through consumeInternal.
 */
package com.alvemex.content;

import net.minecraftforge.energy.EnergyStorage;

public final class MachineEnergyStorage extends EnergyStorage {
    private final Runnable onChange;

    public MachineEnergyStorage(int capacity, int maxReceive, Runnable onChange) {
        super(capacity, maxReceive, 0);
        this.onChange = onChange;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        int received = super.receiveEnergy(maxReceive, simulate);
        if (received > 0 && !simulate)
            onChange.run();
        return received;
    }

    /**
     * Negative amounts and amounts above the stored energy fail without change. Zero succeeds
     * without calling onChange.
     */
    public boolean consumeInternal(int amount) {
        if (amount < 0 || energy < amount)
            return false;
        if (amount == 0)
            return true;
        energy -= amount;
        onChange.run();
        return true;
    }

    /**
     * Clamps the value into 0..capacity and, unlike the other writers, does not call onChange.
     */
    public void restoreStored(int value) {
        energy = Math.max(0, Math.min(capacity, value));
    }
}
