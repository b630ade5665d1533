/*
 * Recognises skill-book item stacks by their tag data and maps the ability string a book carries
 * to a required level and a Portuguese display name. isBook gates the rest: ability returns an
 * empty string unless the stack passes it, and that empty string then falls to the default branch
 * of requiredLevel and abilityName.
 */
package com.alvemex.client;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MineSkillBookModel {
	private MineSkillBookModel() {}

	/**
	 * A stack qualifies only if every check passes: it is non-null and non-empty, its item is
	 * Items.f_42517_, it has a tag holding a PublicBukkitValues compound, its CustomModelData is
	 * in an accepted range, and both the ability and nonce strings are non-blank.
	 */
	public static boolean isBook(ItemStack stack) {
		if (stack == null || stack.m_41619_() || stack.m_41720_() != Items.f_42517_ || !stack.m_41782_()) return false;
		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128425_("PublicBukkitValues", 10)) return false;
		int model = tag.m_128451_("CustomModelData");
		// Accepted values are 731000 plus two eight-wide bands, so 731105 passes while 731109 and
		// 731200 fail.
		boolean customModel = model == 731000 || (model >= 731101 && model <= 731108) || (model >= 731201 && model <= 731208);
		if (!customModel) return false;
		CompoundTag data = tag.m_128469_("PublicBukkitValues");
		return !data.m_128461_("starfirafarms:skill_book_ability").isBlank() && !data.m_128461_("starfirafarms:skill_book_nonce").isBlank();
	}

	public static String ability(ItemStack stack) {
		if (!isBook(stack)) return "";
		return stack.m_41783_().m_128469_("PublicBukkitValues").m_128461_("starfirafarms:skill_book_ability");
	}

	/**
	 * Enchantment abilities are those whose id starts with the enchant: prefix, and a null id
	 * yields false.
	 */
	public static boolean enchantment(String ability) {
		return ability != null && ability.startsWith("enchant:");
	}

	/**
	 * Unknown ids, including the empty string that ability returns for a non-book, map to
	 * Integer.MAX_VALUE, which no int exceeds. A null argument throws NullPointerException from
	 * the switch.
	 */
	public static int requiredLevel(String ability) {
		return switch (ability) {
			case "meteor" -> 10;
			case "hidden_treasure" -> 12;
			case "enchant:blood_pact" -> 13;
			case "memorizing" -> 15;
			case "enchant:shadow_whispers" -> 23;
			case "lost_key" -> 23;
			case "enchant:tropical_storm" -> 28;
			case "freezing" -> 30;
			case "enchant:fairy_touch" -> 35;
			case "quake" -> 20;
			case "crystallizing" -> 45;
			case "enchant:cursed_heart" -> 60;
			case "enchant:witch_blessing" -> 70;
			case "corruption" -> 70;
			case "enchant:fairy_blessing" -> 100;
			case "enchant:magic_mirror" -> 260;
			default -> Integer.MAX_VALUE;
		};
	}

	public static String abilityName(String ability) {
		return switch (ability) {
			case "meteor" -> "Meteoro";
			case "quake" -> "Terremoto";
			case "freezing" -> "Congelando";
			case "corruption" -> "Corrupção";
			case "crystallizing" -> "Cristalizando";
			case "memorizing" -> "Memorizando";
			case "hidden_treasure" -> "Baú Perdido";
			case "lost_key" -> "Chave Perdida";
			case "enchant:fairy_blessing" -> "Benção da Fada";
			case "enchant:cursed_heart" -> "Coração Amaldiçoado";
			case "enchant:blood_pact" -> "Pacto de Sangue";
			case "enchant:tropical_storm" -> "Tempestade Tropical";
			case "enchant:witch_blessing" -> "Benção da Bruxa";
			case "enchant:magic_mirror" -> "Espelho Mágico";
			case "enchant:shadow_whispers" -> "Sussurros das Sombras";
			case "enchant:fairy_touch" -> "Toque da Fada";
			default -> "Livro";
		};
	}

	public static ItemStack animatedPreview(ItemStack stack) {
		return stack == null ? ItemStack.f_41583_ : stack.m_41777_();
	}
}
