package com.alvemex.content;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.util.NonNullSupplier;

/** The capability each face of a machine hands out for its mode, kept until the face modes change or the machine goes. */
final class MachineFaceCaps {
    private final LazyOptional<?>[] caps = new LazyOptional<?>[6];

    <T> LazyOptional<T> get(Direction side, NonNullSupplier<?> value) {
        if (caps[side.ordinal()] == null)
            caps[side.ordinal()] = LazyOptional.of(value);
        return caps[side.ordinal()].cast();
    }

    void invalidate() {
        for (LazyOptional<?> cap : caps)
            if (cap != null) cap.invalidate();
        Arrays.fill(caps, null);
    }
}
