/*
 * Rewrites item tooltip lines in place while they are gathered, before rendering. onGather lets a
 * souvenir handler claim the event first, then compacts the premium seal, swaps in the skin's
 * decorated title and, on mine pickaxes, scans later lines for a skin line or a power name. Power
 * lines are rebuilt by animatedEntry, which relies on entryNameStart and hasEntryName to find the
 * name and on slice to keep the styled text around it.
 */
package com.alvemex.client;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Animates skin titles, power names and the premium seal in pickaxe tooltips. */
@Mod.EventBusSubscriber(modid = AlveMex.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulPickaxeTooltip {

	private SoulPickaxeTooltip() {
	}

	/** Pickaxe-only powers whose tooltip lines animate when followed by a numeric level. */
	private static final List<String> PICKAXE_EFFECTS = List.of("VeinMiner", "Nuke");

	@SubscribeEvent
	public static void onGather(RenderTooltipEvent.GatherComponents event) {
		// When the souvenir handler claims the event, nothing below touches it.
		if (ClientMineFinishes.souvenirTooltip(event)) return;
		ItemStack stack = event.getItemStack();
		if (stack.m_41619_()) return;

		boolean minePickaxe = MineSkinCatalog.minePickaxe(stack);
		// Powers are read only for mine pickaxes; elsewhere they stay null, so premium is false.
		CompoundTag powers = minePickaxe ? MineSkinPowers.values(stack) : null;
		boolean premium = powers != null
				&& powers.m_128445_("starfirafarms:pickaxe_premium") == 1;
		MineSkinPowers.Skin decorativeSkin = MineModControl.allows(MineModControl.TITLES) ? MineSkinPowers.skin(stack, "") : null;
		if (decorativeSkin == null && !premium) return;

		List<Either<FormattedText, TooltipComponent>> lines = event.getTooltipElements();
		if (premium) {
			String sealName = powers.m_128461_("starfirafarms:pickaxe_premium_title");
			// An empty stored title falls back to the default label, and compactPremiumSeal acts
			// only on a line exactly equal to it.
			compactPremiumSeal(lines, sealName.isEmpty() ? "PICARETA PREMIUM" : sealName);
		}
		if (decorativeSkin == null) return;

		if (lines.isEmpty()) return;
		// Only a text title is decorated; a non-text component at index 0 is left as it is.
		Optional<FormattedText> rawTitle = lines.get(0).left();
		if (rawTitle.isPresent()) {
			lines.set(0, Either.left(decorativeSkin.decoratedTitle(rawTitle.get().getString(), minePickaxe)));
		}
		if (!minePickaxe) return;

		List<MineSkinPowers.Entry> effects = MineSkinPowers.entries(decorativeSkin);
		// Index 0 is the title; this scan runs after compactPremiumSeal may have removed blank
		// lines, so it sees the shortened list.
		for (int i = 1; i < lines.size(); i++) {
			Optional<FormattedText> text = lines.get(i).left();
			if (text.isEmpty() || text.get().getString().isBlank()) continue;
			FormattedText original = text.get();
			String rendered = original.getString();
			String folded = rendered.toLowerCase(Locale.ROOT);
			if ((folded.startsWith("▪ skin") || folded.startsWith("skin"))
					&& folded.contains(decorativeSkin.name.toLowerCase(Locale.ROOT))) {
				lines.set(i, Either.left(decorativeSkin.decoratedTitle(rendered, true)));
				continue;
			}
			int nameStart = entryNameStart(rendered);
			String named = null;
			// The skin's own power entries win over the built-in pickaxe names.
			for (MineSkinPowers.Entry effect : effects) {
				if (hasEntryName(rendered, nameStart, effect.name())) {
					named = effect.name();
					break;
				}
			}
			if (named == null) {
				// A built-in name counts only when the rest of the line is a number: "▪ VeinMiner
				// 3" gives nameStart 2 and the remainder "3", which matches, while "Nuke" alone
				// leaves an empty remainder and does not.
				for (String effect : PICKAXE_EFFECTS) {
					if (hasEntryName(rendered, nameStart, effect)
							&& rendered.substring(nameStart + effect.length()).strip().matches("[0-9]+")) {
						named = effect;
						break;
					}
				}
			}
			if (named != null) {
				lines.set(i, Either.left(animatedEntry(original, rendered, decorativeSkin, nameStart, named)));
			}
		}
	}

	/** Animate the premium seal line and drop the blank lines above it. */
	static void compactPremiumSeal(List<Either<FormattedText, TooltipComponent>> lines, String sealName) {
		// Skips blank lines after the title. The first non-blank text line must equal sealName
		// exactly; other text or a non-text line ends the search with no change. For [title, "",
		// "", seal], the seal at index 3 is replaced first, then indexes 1..2 are cleared, leaving
		// [title, seal].
		int title = 1;
		while (title < lines.size()) {
			Optional<FormattedText> text = lines.get(title).left();
			if (text.isEmpty()) return;
			String rendered = text.get().getString();
			if (rendered.isBlank()) {
				title++;
				continue;
			}
			if (!rendered.equals(sealName)) return;
			if (MineModControl.allows(MineModControl.PREMIUM)) {
				lines.set(title, Either.left(SculkTextEffect.premium(rendered)));
			}
			lines.subList(1, title).clear();
			return;
		}
	}

	/**
	 * Skips leading whitespace, at most one bullet character, then more whitespace; "  • Nuke 2"
	 * returns 4.
	 */
	private static int entryNameStart(String rendered) {
		int index = 0;
		while (index < rendered.length() && Character.isWhitespace(rendered.charAt(index))) index++;
		if (index < rendered.length() && "▪•·-".indexOf(rendered.charAt(index)) >= 0) index++;
		while (index < rendered.length() && Character.isWhitespace(rendered.charAt(index))) index++;
		return index;
	}

	private static boolean hasEntryName(String rendered, int start, String name) {
		int end = start + name.length();
		// regionMatches returns false when the line is too short, so no bounds check is needed;
		// the boundary test stops "Nuke" from matching "Nukes".
		if (!rendered.regionMatches(true, start, name, 0, name.length())) return false;
		return end == rendered.length()
				|| Character.isWhitespace(rendered.charAt(end))
				|| "▪•·".indexOf(rendered.charAt(end)) >= 0;
	}

	/** Keep the original styled segments around the name and animate only the effect name. */
	private static FormattedText animatedEntry(FormattedText original, String rendered, MineSkinPowers.Skin skin,
			int nameStart, String name) {
		// The name text is taken from the rendered line, so its casing is kept; Integer.MAX_VALUE
		// makes the last slice run to the end of the line.
		int nameEnd = nameStart + name.length();
		return FormattedText.m_130773_(new FormattedText[] {
				slice(original, 0, nameStart),
				skin.animatedText(rendered.substring(nameStart, nameEnd)),
				slice(original, nameEnd, Integer.MAX_VALUE)
		});
	}

	/** Copy a half-open character range across styled segments of the original line. */
	private static FormattedText slice(FormattedText original, int start, int end) {
		List<FormattedText> parts = new ArrayList<>();
		// The cursor is an array so the lambda can advance it, and each segment is clipped to
		// [start, end) in whole-line offsets. With segments "▪ " and "Nuke 3", slice 2..6 skips
		// the first segment and takes "Nuke" from the second. Returning empty keeps the visit
		// going over every segment.
		int[] cursor = {0};
		original.m_7451_((style, text) -> {
			int from = Math.max(0, start - cursor[0]);
			int to = Math.min(text.length(), end - cursor[0]);
			if (from < to) {
				parts.add(FormattedText.m_130762_(text.substring(from, to), style));
			}
			cursor[0] += text.length();
			return Optional.empty();
		}, Style.f_131099_);
		return FormattedText.m_130768_(parts);
	}
}
