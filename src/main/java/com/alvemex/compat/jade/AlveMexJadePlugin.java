/*
 * Feeds Jade tooltips for four machines. Data runs on the common side and copies each block
 * entity's numbers into a CompoundTag under sf-prefixed keys. View reads that tag on the client
 * and draws a state line and bar meters, plus exact figures when Screen.m_96637_() is true and a
 * Ctrl hint line when it is not. Both providers share one UID and register the same four machines,
 * as block entities on one side and blocks on the other. The generator writes no sfKind key, so
 * View uses sfKind to pick the machine layout and falls back to sfFuel for the generator.
 */
package com.alvemex.compat.jade;

import com.alvemex.content.CompositorBlock;
import com.alvemex.content.CompositorBlockEntity;
import com.alvemex.content.CompressorBlock;
import com.alvemex.content.CompressorBlockEntity;
import com.alvemex.content.ProcessorBlock;
import com.alvemex.content.ProcessorBlockEntity;
import com.alvemex.content.TokenGeneratorBlock;
import com.alvemex.content.TokenGeneratorBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/** Jade compatibility: server data, state and compact tooltip views for the machines. */
@WailaPlugin
public final class AlveMexJadePlugin implements IWailaPlugin {
    /**
     * Shared by Data and View for every machine, so both providers sit under a single id.
     */
    static final ResourceLocation UID = new ResourceLocation("alvemex", "token_generator");

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(Data.INSTANCE, TokenGeneratorBlockEntity.class);
        registration.registerBlockDataProvider(Data.INSTANCE, ProcessorBlockEntity.class);
        registration.registerBlockDataProvider(Data.INSTANCE, CompositorBlockEntity.class);
        registration.registerBlockDataProvider(Data.INSTANCE, CompressorBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(View.INSTANCE, TokenGeneratorBlock.class);
        registration.registerBlockComponent(View.INSTANCE, ProcessorBlock.class);
        registration.registerBlockComponent(View.INSTANCE, CompositorBlock.class);
        registration.registerBlockComponent(View.INSTANCE, CompressorBlock.class);
    }

    enum Data implements IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // Each branch writes only the keys its machine has, and View decides what to draw by
            // which keys exist, so adding a key here can change the tooltip.
            if (accessor.getBlockEntity() instanceof TokenGeneratorBlockEntity generator) {
                data.m_128405_("sfFuel", generator.fuel());
                data.m_128405_("sfMaxFuel", generator.maxFuel());
                data.m_128405_("sfProgress", generator.progress());
                // The token count is storedTokens plus the m_41613_ value of each of the twelve
                // inventory slots 12 to 23; sfInput comes from slot 0 only.
                int tokens = generator.storedTokens();
                for (int slot = 12; slot < 24; slot++) {
                    tokens += generator.inventory().m_8020_(slot).m_41613_();
                }
                data.m_128405_("sfTokens", tokens);
                data.m_128405_("sfInput", generator.inventory().m_8020_(0).m_41613_());
                data.m_128379_("sfRunning", generator.running());
            } else if (accessor.getBlockEntity() instanceof ProcessorBlockEntity processor) {
                // sfKind marks a machine that is not the generator. Only the processor writes
                // sfFluid, and that key makes View add the Combustível meter.
                data.m_128359_("sfKind", "processor");
                data.m_128405_("sfEnergy", processor.energyStored());
                data.m_128405_("sfMaxEnergy", processor.energyCapacity());
                data.m_128405_("sfFluid", processor.causticAmount());
                data.m_128405_("sfMaxFluid", processor.causticCapacity());
                data.m_128405_("sfWork", processor.progress());
                data.m_128405_("sfGoal", processor.progressGoal());
                data.m_128379_("sfRunning", processor.running());
                data.m_128405_("sfAuto", processor.autoMode());
            } else if (accessor.getBlockEntity() instanceof CompositorBlockEntity compositor) {
                data.m_128359_("sfKind", "compositor");
                data.m_128405_("sfEnergy", compositor.energy());
                data.m_128405_("sfMaxEnergy", compositor.capacity());
                // Tanks 0 to 2 become sfTank0 to sfTank2, and View checks sfTank0 to decide
                // whether to list them.
                for (int index = 0; index < 3; index++) {
                    data.m_128405_("sfTank" + index, compositor.tankAmount(index));
                }
                data.m_128405_("sfWork", compositor.progress());
                data.m_128405_("sfGoal", compositor.goal());
                data.m_128379_("sfRunning", compositor.running());
                data.m_128405_("sfAuto", compositor.autoMode());
            } else if (accessor.getBlockEntity() instanceof CompressorBlockEntity compressor) {
                // The compressor writes no sfAuto or fluid keys, so its tooltip has neither the
                // Auto line nor a fluid meter.
                data.m_128359_("sfKind", "compressor");
                data.m_128405_("sfEnergy", compressor.energy());
                data.m_128405_("sfMaxEnergy", compressor.capacity());
                data.m_128405_("sfWork", compressor.progress());
                data.m_128405_("sfGoal", compressor.goal());
                data.m_128379_("sfRunning", compressor.running());
            }
        }

        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }

    enum View implements IBlockComponentProvider {
        INSTANCE;

        /**
         * Builds a twelve-cell bar where filled = round(amount * 12 / capacity), clamped to 0..12,
         * with any capacity below 1 taken as 1. For 500 of 1000 that gives 6 filled and 6 empty
         * cells, and 1500 of 1000 still gives 12.
         */
        private static String bar(int amount, int capacity) {
            int filled = Math.max(0, Math.min(12, Math.round(amount * 12.0F / Math.max(1, capacity))));
            return "▰".repeat(filled) + "▱".repeat(12 - filled);
        }

        private static void meter(ITooltip tooltip, String label, int amount, int capacity, ChatFormatting color) {
            // The percent uses the same rounding and clamping: 250 of 1000 gives 25, and 0 of 0
            // gives 0. The line reads label, two spaces, bar, a space, then the percent.
            int percent = Math.max(0, Math.min(100, Math.round(amount * 100.0F / Math.max(1, capacity))));
            tooltip.add(Component.m_237113_(label + "  " + bar(amount, capacity) + " " + percent + "%").m_130940_(color));
        }

        private static void state(ITooltip tooltip, boolean powered, boolean ingredients) {
            // When not powered it shows red Desligada whatever the ingredients flag says. When
            // powered it shows green Ligada with ingredients and yellow Aguardando recursos
            // without them.
            String text = !powered ? "● Desligada" : (ingredients ? "● Ligada" : "● Aguardando recursos");
            tooltip.add(Component.m_237113_(text).m_130940_(!powered ? ChatFormatting.RED : (ingredients ? ChatFormatting.GREEN : ChatFormatting.YELLOW)));
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // sfKind marks the processor, compositor or compressor. Those end at the return below,
            // so the generator layout is never added to them.
            if (data.m_128441_("sfKind")) {
                int energy = data.m_128451_("sfEnergy");
                // Capacity and goal are raised to at least 1, so the meters never divide by zero
                // and the detail lines show 1 when the server sent 0.
                int capacity = Math.max(1, data.m_128451_("sfMaxEnergy"));
                int progress = data.m_128451_("sfWork");
                int goal = Math.max(1, data.m_128451_("sfGoal"));
                boolean running = data.m_128471_("sfRunning");
                // The machine counts as having resources when it holds any energy or any processor
                // fuel.
                state(tooltip, running, energy > 0 || data.m_128451_("sfFluid") > 0);
                meter(tooltip, "RF", energy, capacity, ChatFormatting.LIGHT_PURPLE);
                if (data.m_128441_("sfFluid")) {
                    meter(tooltip, "Combustível", data.m_128451_("sfFluid"), Math.max(1, data.m_128451_("sfMaxFluid")), ChatFormatting.BLUE);
                }
                if (data.m_128441_("sfTank0")) {
                    // Only tanks holding more than 0 mB are listed, numbered 1 to 3 for tanks 0 to
                    // 2.
                    for (int index = 0; index < 3; index++) {
                        if (data.m_128451_("sfTank" + index) > 0) {
                            tooltip.add(Component.m_237113_("Tanque " + (index + 1) + ": " + data.m_128451_("sfTank" + index) + " mB").m_130940_(ChatFormatting.AQUA));
                        }
                    }
                }
                if (progress > 0) {
                    meter(tooltip, "Progresso", progress, goal, ChatFormatting.WHITE);
                }
                if (Screen.m_96637_()) {
                    tooltip.add(Component.m_237113_("Energia: " + energy + " / " + capacity + " RF").m_130940_(ChatFormatting.GRAY));
                    tooltip.add(Component.m_237113_("Progresso: " + progress + " / " + goal).m_130940_(ChatFormatting.GRAY));
                    if (data.m_128441_("sfFluid")) {
                        tooltip.add(Component.m_237113_("Combustível: " + data.m_128451_("sfFluid") + " / " + data.m_128451_("sfMaxFluid") + " mB").m_130940_(ChatFormatting.GRAY));
                    }
                    if (data.m_128441_("sfAuto")) {
                        // Codes 1, 2 and 3 map to Eject, Push and both; any other value, 0
                        // included, shows Null.
                        String mode = switch (data.m_128451_("sfAuto")) { case 1 -> "Eject"; case 2 -> "Push"; case 3 -> "Eject and Push"; default -> "Null"; };
                        tooltip.add(Component.m_237113_("Auto: " + mode).m_130940_(ChatFormatting.GRAY));
                    }
                } else {
                    tooltip.add(Component.m_237113_("Ctrl: detalhes").m_130940_(ChatFormatting.DARK_GRAY));
                }
                return;
            }
            // A tag with neither sfKind nor sfFuel adds nothing.
            if (!data.m_128441_("sfFuel")) {
                return;
            }

            int fuel = data.m_128451_("sfFuel");
            int maxFuel = Math.max(1, data.m_128451_("sfMaxFuel"));
            int progress = data.m_128451_("sfProgress");
            // The required ticks come from the client's copy of
            // TokenGeneratorBlockEntity.PRODUCTION_TICKS, not from the server tag. The generator
            // counts as having resources once its fuel reaches MIN_START.
            int required = TokenGeneratorBlockEntity.PRODUCTION_TICKS;
            boolean running = data.m_128471_("sfRunning");

            state(tooltip, running, fuel >= TokenGeneratorBlockEntity.MIN_START);
            meter(tooltip, "Combustível", fuel, maxFuel, ChatFormatting.BLUE);
            if (progress > 0) {
                meter(tooltip, "Progresso", progress, required, ChatFormatting.WHITE);
            }
            tooltip.add(Component.m_237113_("Tokens: " + data.m_128451_("sfTokens")).m_130940_(ChatFormatting.AQUA));

            if (Screen.m_96637_()) {
                tooltip.add(Component.m_237113_("Combustível: " + fuel + " / " + maxFuel + " mB").m_130940_(ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_("Progresso: " + progress + " / " + required + " ticks").m_130940_(ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_("Entrada: " + data.m_128451_("sfInput")).m_130940_(ChatFormatting.GRAY));
            } else {
                tooltip.add(Component.m_237113_("Ctrl: detalhes").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }

        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }
}
