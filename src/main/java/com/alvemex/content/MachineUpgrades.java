/*
 * Tracks how many of each of three upgrade items one machine holds, admitting an install only when
 * a fixed rule table lists this machine and the count is under that rule's cap, and turns the
 * counts into tick, output and consumption factors. Install, remove, save and load all edit one
 * insertion-ordered map. Every instance method synchronizes on the instance, so edits and the
 * factors read one consistent state.
 */
package com.alvemex.content;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class MachineUpgrades {
    public static final String POTENCIAL = "alvemex:upgrade_potencial";
    public static final String GERACAO = "alvemex:upgrade_geracao";
    public static final String CONSUMO = "alvemex:upgrade_consumo";

    /**
     * Lists the machine ids that may take an upgrade and how many copies one machine can hold.
     */
    public record Rule(Set<String> machines, int maximum) {}

    private static final Map<String, Rule> RULES = Map.of(
            POTENCIAL, new Rule(Set.of("alvemex:compositor", "alvemex:dust_processor", "alvemex:processador_blocos", "alvemex:gerador_de_tokens"), 6),
            GERACAO, new Rule(Set.of("alvemex:compositor", "alvemex:dust_processor", "alvemex:processador_blocos", "alvemex:gerador_de_tokens"), 3),
            CONSUMO, new Rule(Set.of("alvemex:compositor", "alvemex:dust_processor", "alvemex:processador_blocos", "alvemex:gerador_de_tokens"), 6)
    );
    /**
     * Holds only positive counts: install adds 1, remove deletes the key instead of leaving 0, and
     * load skips zero amounts.
     */
    private final Map<String, Integer> installed = new LinkedHashMap<>();
    private final String machineId;
    public MachineUpgrades(String machineId) { this.machineId = machineId; }
    public synchronized int count(String id) { return installed.getOrDefault(id, 0); }
    public synchronized int potentialCount() { return Math.min(6, count(POTENCIAL)); }
    public synchronized int generationCount() { return Math.min(3, count(GERACAO)); }
    public synchronized int consumptionCount() { return Math.min(6, count(CONSUMO)); }
    public synchronized int speedLevel() { return potentialCount(); }
    /**
     * Lists ids in the fixed order potential, generation, consumption, leaving out any with a zero
     * count.
     */
    public synchronized Map<String, Integer> entries() { var result = new LinkedHashMap<String, Integer>(); for (var id : List.of(POTENCIAL, GERACAO, CONSUMO)) if (count(id) > 0) result.put(id, count(id)); return result; }
    /**
     * Cuts a duration by 12% per potential upgrade, rounding up and never below 1 tick; base 100
     * with 6 upgrades gives ceil(100 × 0.4644) = 47, and a base of 0 or less counts as 1.
     */
    public synchronized int acceleratedTicks(int base) { return Math.max(1, (int) Math.ceil(Math.max(1, base) * Math.pow(0.88D, potentialCount()))); }
    public synchronized double outputMultiplier() { return 1.0D + 0.50D * generationCount(); }
    /**
     * Generation raises the cost 40% each while consumption cuts it 8% each; with 3 and 6
     * installed the factor is 2.2 × 0.52 = 1.144.
     */
    public synchronized double consumptionMultiplier() { return (1.0D + 0.40D * generationCount()) * (1.0D - 0.08D * consumptionCount()); }
    public synchronized int scaleOutputCount(int baseCount) {
        if (baseCount <= 0) return 0;
        // Rounds down but keeps at least 1 item; with 3 generation upgrades a base of 3 gives
        // floor(3 × 2.5) = 7.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1.0D, Math.floor(baseCount * outputMultiplier())));
    }
    public synchronized int scaleConsumptionAmount(int baseAmount) {
        if (baseAmount <= 0) return 0;
        // Rounds up, so base 100 at factor 1.144 costs 115, and the result is capped at
        // Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1.0D, Math.ceil(baseAmount * consumptionMultiplier())));
    }
    public synchronized ItemStack scaleOutputStack(ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        var copy = stack.m_41777_();
        copy.m_41764_(scaleOutputCount(copy.m_41613_()));
        return copy;
    }
    public static boolean isUpgrade(ItemStack stack) { if (stack.m_41619_()) return false; var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()); return id != null && RULES.containsKey(id.toString()); }
    public synchronized boolean canInstall(ItemStack stack) { if (stack.m_41619_()) return false; var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()); var rule = id == null ? null : RULES.get(id.toString()); return rule != null && rule.machines().contains(machineId) && count(id.toString()) < rule.maximum(); }
    /**
     * The rule is checked before anything changes; on success one item is taken from the caller's
     * stack.
     */
    public synchronized boolean install(ItemStack stack) { if (!canInstall(stack)) return false; var id = Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(stack.m_41720_())).toString(); installed.merge(id, 1, Integer::sum); stack.m_41774_(1); return true; }
    /**
     * The count drops only after output returns a non-empty stack for the id; a null or empty
     * result leaves the count as it was and returns false.
     */
    public synchronized boolean remove(String id, Function<String, ItemStack> output) { if (count(id) < 1) return false; var returned = output.apply(id); if (returned == null || returned.m_41619_()) return false; installed.computeIfPresent(id, (k, v) -> v == 1 ? null : v - 1); return true; }
    public synchronized CompoundTag save() { var tag = new CompoundTag(); installed.forEach(tag::m_128405_); return tag; }
    // Only keeps upgrades allowed for this machine, clamped to each rule's maximum
    public synchronized void load(CompoundTag tag) { installed.clear(); for (var key : tag.m_128431_()) { var rule = RULES.get(key); if (rule != null && rule.machines().contains(machineId)) { var amount = Math.max(0, Math.min(rule.maximum(), tag.m_128451_(key))); if (amount > 0) installed.put(key, amount); } } }
}
