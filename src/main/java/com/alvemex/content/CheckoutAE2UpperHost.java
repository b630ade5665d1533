package com.alvemex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Entidade da metade superior do checkout.
 *
 * Não cria nós, não ativa canais e não conecta nada sozinha.
 */
public final class CheckoutAE2UpperHost extends CheckoutOwnershipBlockEntity {
    public CheckoutAE2UpperHost(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /**
     * Left empty on purpose; the lower-half entity owns every grid node and link.
     */
    public void serverTick() {
        // A lógica AE2 é conduzida pela metade inferior.
    }
}
