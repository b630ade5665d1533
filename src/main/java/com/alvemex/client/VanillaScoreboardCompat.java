/*
 * Rebuilds the vanilla sidebar as a title and up to 15 lines for custom display. It prefers the
 * sidebar tied to the local player's team colour and falls back to the general sidebar. It returns
 * null when there is no world, no player or no objective.
 */
package com.alvemex.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;

/** Vanilla sidebar fallback. */
public final class VanillaScoreboardCompat {
	public record Snapshot(Component title, List<Component> lines) {}
	private VanillaScoreboardCompat() {}
	public static Snapshot snapshot() {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.f_91074_ == null) return null;
		Scoreboard board = mc.f_91073_.m_6188_();
		Objective objective = null;
		PlayerTeam team = board.m_83500_(mc.f_91074_.m_6302_());
		if (team != null) {
			ChatFormatting color = team.m_7414_();
			// Team-colour sidebars occupy display slots 3 + colour id; colours without a
			// non-negative id are skipped.
			if (color != null && color.m_126656_() >= 0) objective = board.m_83416_(3 + color.m_126656_());
		}
		if (objective == null) objective = board.m_83416_(1);
		if (objective == null) return null;
		// Names starting with '#' are dropped, then the rest are sorted by score from highest to
		// lowest and cut to 15.
		List<Score> scores = board.m_83498_(objective).stream()
				.filter(score -> score.m_83405_() != null && !score.m_83405_().startsWith("#"))
				.sorted(Comparator.comparingInt(Score::m_83400_).reversed())
				.limit(15).toList();
		ArrayList<Component> lines = new ArrayList<>(scores.size());
		for (Score score : scores) {
			String owner = score.m_83405_();
			PlayerTeam ownerTeam = board.m_83500_(owner);
			// Owners in a team get their team's decoration around the name.
			lines.add(ownerTeam != null ? PlayerTeam.m_83348_(ownerTeam, Component.m_237113_(owner)) : Component.m_237113_(owner));
		}
		return new Snapshot(objective.m_83322_(), List.copyOf(lines));
	}
}
