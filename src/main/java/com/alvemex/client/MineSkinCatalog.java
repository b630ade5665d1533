/*
 * Reads pickaxe skin data from item tags and from the item registry, and maps skin ids to custom
 * model numbers. Most lookups read the PublicBukkitValues compound of a stack's tag and return an
 * empty string or false when the tag or compound is absent. IDS is the shared table: skinId
 * accepts only registry paths that are keys in it, and modelData turns a skin name into its
 * number.
 */
package com.alvemex.client;

import com.alvemex.content.SkinPickaxeItem;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class MineSkinCatalog {
	/**
	 * Maps a skin's registry path to its model number. Map.ofEntries makes the map immutable and
	 * throws on duplicate keys when the class loads. 706802, the mine_pickaxe entry, is also the
	 * fallback in modelData.
	 */
	private static final Map<String, Integer> IDS = Map.ofEntries(
			Map.entry("mine_pickaxe", 706802),
			Map.entry("origins_pickaxe", 706900),
			Map.entry("alvemex_pickaxe", 706901),
			Map.entry("pickaxe_safira", 706902),
			Map.entry("pickaxe_starium", 706903),
			Map.entry("stellarium_pickaexe", 706904),
			Map.entry("aberrant_pickaxe", 706905),
			Map.entry("bone_pickaxe", 706906),
			Map.entry("candy_pickaxe", 706907),
			Map.entry("ghost_pickaxe", 706908),
			Map.entry("gothic_pickaxe", 706909),
			Map.entry("graffiti_pickaxe", 706910),
			Map.entry("ocean_pickaxe", 706911),
			Map.entry("pirate_pickaxe", 706912),
			Map.entry("quantonium_pickaxe", 706913),
			Map.entry("solar_pickaxe", 706914),
			Map.entry("streampunk_pickaxe", 706915),
			Map.entry("soul_pickaxe", 706916),
			Map.entry("halloween_pickaxe", 706917),
			Map.entry("maxsteel_pickaxe", 706918),
			Map.entry("nature_pickaxe", 706919),
			Map.entry("nether_pickaxe", 706920),
			Map.entry("paladin_pickaxe", 706921),
			Map.entry("abandoned_pickaxe", 706922),
			Map.entry("spectral_ghost_pickaxe", 706923),
			Map.entry("cookie_pickaxe", 706924),
			Map.entry("floral_pickaxe", 706925),
			Map.entry("future_pickaxe", 706926),
			Map.entry("dracule_pickaxe", 706927),
			Map.entry("moss_pickaxe", 706928)
	);

	private MineSkinCatalog() {}

	/**
	 * Takes the stored panel_skin string first, then itemsAdderId, then the literal Padrão. Only
	 * the chosen name is trimmed, so a whitespace-only panel_skin still falls through.
	 */
	public static String appliedSkinName(ItemStack pickaxe, String itemsAdderId) {
		String name = bukkitString(pickaxe, "starfirafarms:panel_skin");
		if (name.isBlank()) name = itemsAdderId;
		return name == null || name.isBlank() ? "Padrão" : name.trim();
	}

	public static String skinInfo(ItemStack pickaxe, String field) {
		return bukkitString(pickaxe, "starfirafarms:" + field);
	}

	/**
	 * Returns the value under key only when that entry exists as a string, and otherwise an empty
	 * string, so callers test isBlank rather than null.
	 */
	private static String bukkitString(ItemStack pickaxe, String key) {
		if (pickaxe == null || !pickaxe.m_41782_()) return "";
		CompoundTag tag = pickaxe.m_41783_();
		if (tag == null || !tag.m_128425_("PublicBukkitValues", 10)) return "";
		CompoundTag data = tag.m_128469_("PublicBukkitValues");
		return data.m_128425_(key, 8) ? data.m_128461_(key) : "";
	}

	/**
	 * Checks run from strongest to weakest: registry skin id, stored panel_skin name, the 706916
	 * model number on a marked mine pickaxe, and finally itemsAdderId. Null or empty stacks go
	 * straight to the itemsAdderId test.
	 */
	public static boolean isSoulSkin(ItemStack pickaxe, String itemsAdderId) {
		if (pickaxe == null || pickaxe.m_41619_()) return "Soul Pickaxe".equalsIgnoreCase(itemsAdderId) || "soul_pickaxe".equalsIgnoreCase(itemsAdderId);
		String id = skinId(pickaxe);
		if ("soul_pickaxe".equals(id)) return true;
		String name = bukkitString(pickaxe, "starfirafarms:panel_skin");
		if ("Soul Pickaxe".equalsIgnoreCase(name) || "soul_pickaxe".equalsIgnoreCase(name)) return true;
		if (minePickaxe(pickaxe) && pickaxe.m_41782_() && pickaxe.m_41783_().m_128425_("CustomModelData", 3)
				&& pickaxe.m_41783_().m_128451_("CustomModelData") == 706916) return true;
		return "Soul Pickaxe".equalsIgnoreCase(itemsAdderId) || "soul_pickaxe".equalsIgnoreCase(itemsAdderId);
	}

	public static boolean isDefaultSkinName(String skinName) {
		if (skinName == null || skinName.isBlank()) return true;
		// Decomposing the text and removing combining marks lets accented input match the ASCII
		// names, so " Padrão " becomes padrao.
		String normalized = Normalizer.normalize(skinName.trim(), Normalizer.Form.NFD)
				.replaceAll("\\p{M}+", "")
				.toLowerCase(Locale.ROOT);
		return normalized.equals("padrao") || normalized.equals("default")
				|| normalized.equals("mine_pickaxe") || normalized.equals("alvemex:mine_pickaxe")
				|| normalized.equals("picareta da mina");
	}

	/**
	 * Returns null unless the item is a SkinPickaxeItem registered under the alvemex namespace
	 * whose path is a key in IDS.
	 */
	public static String skinId(ItemStack pickaxe) {
		if (pickaxe == null || pickaxe.m_41619_() || !(pickaxe.m_41720_() instanceof SkinPickaxeItem)) return null;
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(pickaxe.m_41720_());
		if (key == null || !"alvemex".equals(key.m_135827_())) return null;
		return IDS.containsKey(key.m_135815_()) ? key.m_135815_() : null;
	}

	/**
	 * Case is ignored and one alvemex: prefix is dropped, so Alvemex:Soul_Pickaxe resolves to
	 * soul_pickaxe and 706916. Null or unknown names give 706802.
	 */
	public static int modelData(String skin) {
		if (skin == null) return 706802;
		String normalized = skin.toLowerCase(Locale.ROOT);
		if (normalized.startsWith("alvemex:")) normalized = normalized.substring("alvemex:".length());
		return IDS.getOrDefault(normalized, 706802);
	}

	public static boolean minePickaxe(ItemStack stack) {
		// A stack reported by ClientMineFinishes.retired is rejected before any tag is read.
		if (ClientMineFinishes.retired(stack)) return false;
		if (stack == null || stack.m_41619_() || !stack.m_41782_()) return false;
		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128425_("PublicBukkitValues", 10)) return false;
		CompoundTag data = tag.m_128469_("PublicBukkitValues");
		// The marker byte must equal 1 under at least one of the two namespaces, and a non-blank
		// personal pickaxe id is also required.
		boolean markedMinePickaxe = data.m_128445_("starfirafarms:mine_pickaxe") == 1
				|| data.m_128445_("starfiraminas:mine_pickaxe") == 1;
		return markedMinePickaxe && !pickaxeId(stack).isBlank();
	}

	/**
	 * The starfirafarms id wins, and the starfiraminas key is read only when that one is blank.
	 */
	public static String pickaxeId(ItemStack stack) {
		if (stack == null || !stack.m_41782_()) return "";
		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128425_("PublicBukkitValues", 10)) return "";
		CompoundTag data = tag.m_128469_("PublicBukkitValues");
		String id = data.m_128461_("starfirafarms:personal_pickaxe_id");
		if (id.isBlank()) id = data.m_128461_("starfiraminas:personal_pickaxe_id");
		return id;
	}
}
