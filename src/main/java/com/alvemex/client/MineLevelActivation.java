/*
 * Handles chat messages that carry a fixed prefix. When the mod control allows the TOTEM bit, it
 * turns the payload into an item stack and queues that stack for display on screen.
 * acceptVanillaMessage reads one of two payload forms: Base64 NBT, or an item id with an optional
 * number that is stored as CustomModelData. activate then hands the stack to the client thread.
 */
package com.alvemex.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

/** Ativa a animação de um item recebido por mensagem vanilla. */
@Mod.EventBusSubscriber(modid = "alvemex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MineLevelActivation {
    private static final String PREFIX = "[ALVEMEX_LEVEL_ACTIVATION_V1]|";
    /**
     * Message length is checked before any decoding, and the decoded NBT byte count is checked
     * before parsing, so oversized payloads are dropped early.
     */
    private static final int MAX_MESSAGE = 48_000, MAX_NBT_BYTES = 32_000;
    /** Mesma cota usada pelo vanilla ao ler NBT de itens em pacotes. */
    private static final long MAX_NBT_QUOTA = 2_097_152L;

    private MineLevelActivation() {}

    /** Consome toda mensagem com o prefixo de ativação; payloads inválidos são ignorados.
     * Aceita NBT (opcionalmente GZIP) ou um id de item com CustomModelData opcional. */
    public static boolean acceptVanillaMessage(String message) {
        // Only this exit returns false, which leaves messages without the prefix for other
        // handlers. Every later exit returns true, so prefixed messages are swallowed even when
        // the feature is disabled or the payload is malformed.
        if (message == null || !message.startsWith(PREFIX)) return false;
        if (!MineModControl.allows(MineModControl.TOTEM)) return true;
        try {
            if (message.length() > MAX_MESSAGE) return true;
            String payload = message.substring(PREFIX.length());
            // The limit of 2 keeps any further pipes inside parts[1], so the ITEM branch can split
            // them again. A payload with no pipe at all is ignored.
            String[] parts = payload.split("\\|", 2);
            if (parts.length != 2) return true;
            if ("NBT".equals(parts[0])) {
                byte[] nbt = Base64.getDecoder().decode(parts[1]);
                if (nbt.length == 0 || nbt.length > MAX_NBT_BYTES) return true;
                // Data starting with bytes 31 and 139 matches the GZIP header and is unzipped
                // first. Both paths read with the same NbtAccounter quota.
                CompoundTag tag = nbt.length > 2 && (nbt[0] & 0xFF) == 31 && (nbt[1] & 0xFF) == 139
                        ? NbtIo.m_128934_(new DataInputStream(new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(nbt)))), new NbtAccounter(MAX_NBT_QUOTA))
                        : NbtIo.m_128934_(new DataInputStream(new ByteArrayInputStream(nbt)), new NbtAccounter(MAX_NBT_QUOTA));
                ItemStack stack = ItemStack.m_41712_(tag);
                if (!stack.m_41619_()) activate(stack);
                return true;
            }
            if ("ITEM".equals(parts[0])) {
                // The -1 limit keeps trailing empty fields, so "id|" yields two parts with an
                // empty second one, which then fails the digit check.
                String[] item = parts[1].split("\\|", -1);
                if (item.length > 2) return true;
                ResourceLocation id = ResourceLocation.m_135820_(item[0]);
                if (id == null) return true;
                Item registered = ForgeRegistries.ITEMS.getValue(id);
                if (registered == null || registered == Items.f_41852_) return true;
                ItemStack stack = new ItemStack(registered);
                if (item.length == 2) {
                    // The pattern accepts one to ten digits, but a value above Integer.MAX_VALUE
                    // still makes parseInt throw. The catch below turns that into a logged,
                    // consumed message.
                    if (!item[1].matches("[0-9]{1,10}")) return true;
                    stack.m_41784_().m_128405_("CustomModelData", Integer.parseInt(item[1]));
                }
                activate(stack);
                return true;
            }
        } catch (Exception ex) {
            LoggerFactory.getLogger("AlveMex-LevelActivation").debug("Ignorando payload de animacao invalido", ex);
            return true;
        }
        return true;
    }

    public static void activate(ItemStack activated) {
        if (activated == null || activated.m_41619_()) return;
        ItemStack copy = activated.m_41777_();
        copy.m_41764_(1);
        // The display runs later on the client thread through execute, so the player and level are
        // checked again there rather than at call time.
        Minecraft.m_91087_().execute(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;
            // Exibe a animação de ativação do item na tela, como a do totem.
            mc.f_91063_.m_109113_(copy);
        });
    }

    public static void reset() {}
}
