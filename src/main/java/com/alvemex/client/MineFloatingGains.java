/*
 * Turns pipe-delimited gain messages into floating "+N" texts at world positions, merging gains of
 * the same kind that land close together. accept, or acceptVanillaMessage after rewriting a
 * prefixed chat line, validates the fields on the calling thread, then queues a Minecraft.execute
 * task that starts any passive effect and calls add once for each positive amount. add merges the
 * amount into the nearest matching group in the shared VISIBLE list, or creates a group, and
 * precomputes the three text parts and their offsets. render runs at the AFTER_ENTITIES stage: it
 * expires groups and draws each survivor facing the camera, fading it out and lifting it over
 * time. Both the queued task and render clear VISIBLE when the dimension changes.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/**
 * Shows floating "+N" gain texts (points, fragments, XP) at mined positions,
 * merging nearby gains of the same kind into one text.
 */
public final class MineFloatingGains {
    private enum Kind { POINTS, FRAGMENTS, XP }
    /**
     * Active groups; modified only inside the task queued by accept and in render.
     */
    private static final List<Floating> VISIBLE = new ArrayList<>();

    /**
     * Largest allowed extent of a group's bounding box on each axis; a group spanning x 10..11.5
     * accepts x 12 (span 2.0) but not x 12.1.
     */
    private static final double GROUP_SIZE = 2.0D;
    /**
     * When the list is full and no group matches, add evicts the group with the oldest update
     * time.
     */
    private static final int MAX_VISIBLE = 24;
    /**
     * Dimension the list belongs to; the empty start value makes the first real dimension clear
     * the list.
     */
    private static String visibleDimension = "";

    /**
     * Milliseconds a group stays after its last update; render also uses it to scale the rise
     * measured from creation.
     */
    private static final long LIFETIME = 1450L;
    /**
     * World units per font pixel; render negates it on X and Y.
     */
    private static final float TEXT_SCALE = 0.0092F;

    /**
     * Peak opacity fraction, about 199 of 255 at full fade.
     */
    private static final float BASE_OPACITY = 0.78F;

    /**
     * Colors are RGB only; render puts the alpha in the top byte.
     */
    private static final int WHITE = 0xF5F5FF;
    private static final int POINTS_COLOR = 0x5C81FF;
    private static final int FRAGMENTS_COLOR = 0xFF8FCC;
    private static final int XP_COLOR = 0x5CFFBD;
    private static final ResourceLocation FLOATING_FONT =
        new ResourceLocation("alvemex", "game_over_floating");
    private static final ResourceLocation FONT_DEFINITION =
        new ResourceLocation("alvemex", "font/game_over_floating.json");
    private static final ResourceLocation FONT_ATLAS =
        new ResourceLocation("alvemex", "textures/font/game_over_floating_glyphs.png");
    /**
     * Set by resolveFontStyle so the resource lookup happens once until resetFontWarmup clears it.
     */
    private static boolean fontChecked;
    private static Style activeFontStyle = Style.f_131099_;

    private static boolean loggedFirstPacket;
    private static boolean loggedFirstRender;
    /**
     * Set once a 10-field passive message arrives; from then on the held-SOUL-skin fallback in
     * accept is skipped until resetSession.
     */
    private static boolean manualMarkersSeen;
    private static final String VANILLA_PREFIX = "[ALVEMEX_MINE_FX_V3]|";

    /**
     * Returns true for any prefixed string, even when accept then drops the payload; "X|Y|Z|P|F"
     * becomes "1|X|Y|Z|P|F", the 6-field version-1 layout.
     */
    public static boolean acceptVanillaMessage(String raw) {
        if (raw == null || !raw.startsWith(VANILLA_PREFIX)) return false;
        accept("1|" + raw.substring(VANILLA_PREFIX.length()));
        return true;
    }

    /**
     * Brazilian grouping uses dots, so 1234567 is shown as "1.234.567".
     */
    private static final NumberFormat NUMBERS =
        NumberFormat.getIntegerInstance(new Locale("pt", "BR"));

    private MineFloatingGains() {}

    public static void resetFontWarmup() {
        fontChecked = false;
        activeFontStyle = Style.f_131099_;
    }

    public static void resetSession() {
        VISIBLE.clear(); visibleDimension = ""; manualMarkersSeen = false;
    }

    /**
     * Uses the Game Over font only when both assets the Font provider needs are
     * present; the result is cached until {@link #resetFontWarmup()}.
     */
    private static Style resolveFontStyle() {
        if (fontChecked) return activeFontStyle;
        ResourceManager resources = Minecraft.m_91087_().m_91098_();
        // A missing resource manager counts as unavailable, which selects the default style.
        boolean available = resources != null
            && resources.m_213713_(FONT_DEFINITION).isPresent()
            && resources.m_213713_(FONT_ATLAS).isPresent();
        activeFontStyle = available
            ? Style.f_131099_.m_131150_(FLOATING_FONT)
            : Style.f_131099_;
        fontChecked = true;
        if (!available) {
            LoggerFactory.getLogger("AlveMex-MineFX").warn(
                "[MineFX] Fonte Game Over ausente no pacote de recursos; usando fonte Minecraft padrao. Verifique a definicao game_over_floating.json e a textura PNG do atlas.");
        }
        return activeFontStyle;
    }

    /**
     * Literal text with the resolved floating font style applied.
     */
    private static Component styled(String text) {
        return Component.m_237113_(text).m_6270_(resolveFontStyle());
    }

    /**
     * Layouts: "1|x|y|z|points|fragments", the same plus xp (7 fields), or plus xp and a passive
     * marker position bx|by|bz (10 fields). Any parse error ends in the catch below.
     */
    public static void accept(String raw) {
        try {
        // The length cap is checked before splitting.
        if (raw == null || raw.length() > 200) return;
        // The -1 limit keeps trailing empty fields, so an empty last field makes the count match
        // and then fails parsing.
        String[] p = raw.split("\\|", -1);
        if (!((p.length == 6 || p.length == 7 || p.length == 10) && "1".equals(p[0]))) return;
        final double x, y, z;
        final long points, fragments, xp;
        x = Double.parseDouble(p[1]);
        y = Double.parseDouble(p[2]);
        z = Double.parseDouble(p[3]);
        points = Long.parseLong(p[4]);
        fragments = Long.parseLong(p[5]);
        // A 6-field message carries no XP.
        xp = p.length >= 7 ? Long.parseLong(p[6]) : 0L;
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return;
        boolean passive = p.length == 10;
        final double bx = passive ? Double.parseDouble(p[7]) : 0.0;
        final double by = passive ? Double.parseDouble(p[8]) : 0.0;
        final double bz = passive ? Double.parseDouble(p[9]) : 0.0;
        // A passive message may carry all-zero amounts and still triggers its effect; an ordinary
        // message with nothing to show is dropped.
        if (points < 0L || fragments < 0L || xp < 0L
                || (!passive && points == 0L && fragments == 0L && xp == 0L)
                || !Double.isFinite(bx) || !Double.isFinite(by) || !Double.isFinite(bz)) return;
        if (!loggedFirstPacket) {
            loggedFirstPacket = true;
            LoggerFactory.getLogger("AlveMex-MineFX").debug(
                "[MineFX V3] Cliente recebeu ganhos: pontos={}, fragmentos={}, XP={}, pos=({}, {}, {})",
                points, fragments, xp, x, y, z);
        }
        // World state and VISIBLE are only touched inside this queued task.
        Minecraft.m_91087_().execute(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // If the world or player is gone when the task runs, the message is discarded.
            if (mc.f_91073_ == null || mc.f_91074_ == null) return;
            String dimension = mc.f_91073_.m_46472_().m_135782_().toString();
            if (!dimension.equals(visibleDimension)) { VISIBLE.clear(); visibleDimension = dimension; }
            long now = System.currentTimeMillis();
            // Passive messages place the effect at their own marker position; without any passive
            // message this session, holding a SOUL skin places it at the mined position.
            if (passive) {
                manualMarkersSeen = true;
                MineSkinPassiveEffects.onMineReward(bx, by, bz);
            } else if (!manualMarkersSeen
                    && MineSkinPowers.skin(mc.f_91074_.m_21205_(), "")
                        == MineSkinPowers.Skin.SOUL) {
                MineSkinPassiveEffects.onMineReward(x, y, z);
            }
            // The offsets step by 0.24 so points, fragments and XP from one message stack instead
            // of overlapping.
            if (points > 0L) add(Kind.POINTS, x, y + 0.15D, z, points, now);
            if (fragments > 0L) add(Kind.FRAGMENTS, x, y + 0.39D, z, fragments, now);
            if (xp > 0L) add(Kind.XP, x, y + 0.63D, z, xp, now);
        });
        } catch (RuntimeException ignored) {
            // Malformed messages are ignored.
        }
    }

    /**
     * Adds b while clamping at Long.MAX_VALUE, so (MAX-5)+10 yields MAX; a non-positive b returns
     * a unchanged.
     */
    private static long saturatingSum(long a, long b) {
        if (b <= 0L) return a;
        return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    private static void add(Kind kind, double x, double y, double z, long amount, long now) {
        // Also drops groups whose update time lies in the future, e.g. after the clock moved back.
        VISIBLE.removeIf(f -> now < f.updated || now - f.updated >= LIFETIME);
        Floating target = null;
        double best = Double.POSITIVE_INFINITY;
        // Picks the same-kind group whose anchor (its first position) is closest by squared
        // distance, among groups whose box would stay within GROUP_SIZE.
        for (Floating candidate : VISIBLE) {
            if (candidate.kind == kind && candidate.canInclude(x, y, z)) {
                double dx = candidate.x - x, dy = candidate.y - y, dz = candidate.z - z;
                double distance = dx * dx + dy * dy + dz * dz;
                if (distance < best) { best = distance; target = candidate; }
            }
        }
        if (target == null) {
            if (VISIBLE.size() >= MAX_VISIBLE) {
                int oldest = 0;
                for (int i = 1; i < VISIBLE.size(); i++) {
                    if (VISIBLE.get(i).updated < VISIBLE.get(oldest).updated) oldest = i;
                }
                VISIBLE.remove(oldest);
            }
            target = new Floating(x, y, z, kind, now);
            VISIBLE.add(target);
        } else {
            // Only the box grows; the anchor stays where the group was created.
            target.include(x, y, z);
        }
        target.amount = saturatingSum(target.amount, amount);
        // Refreshing updated restarts the fade, while created is kept, so the rise continues.
        target.updated = now;
        String unit = kind == Kind.POINTS ? " PONTOS"
            : (kind == Kind.FRAGMENTS ? " FRAGMENTOS" : " XP");
        target.leading = styled("+");
        target.number = styled(NUMBERS.format(target.amount));
        target.suffix = styled(unit);
        Font font = Minecraft.m_91087_().f_91062_;
        float leadingWidth = font.m_92852_(target.leading);
        float numberWidth = font.m_92852_(target.number);
        float suffixWidth = font.m_92852_(target.suffix);
        // Widths 6, 18 and 40 give centeredX -32, numberX -26 and suffixX -8, so the whole line is
        // centered on the anchor.
        target.centeredX = -(leadingWidth + numberWidth + suffixWidth) * 0.5F;
        target.numberX = target.centeredX + leadingWidth;
        target.suffixX = target.numberX + numberWidth;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the world discards all groups and the passive flag.
        if (mc.f_91073_ == null || mc.f_91074_ == null) { resetSession(); return; }
        String dimension = mc.f_91073_.m_46472_().m_135782_().toString();
        if (!dimension.equals(visibleDimension)) { VISIBLE.clear(); visibleDimension = dimension; }
        long now = System.currentTimeMillis();
        VISIBLE.removeIf(f -> now < f.updated || now - f.updated >= LIFETIME);
        if (VISIBLE.isEmpty()) return;
        if (!loggedFirstRender) {
            loggedFirstRender = true;
            LoggerFactory.getLogger("AlveMex-MineFX").debug(
                "[MineFX V3] Renderizador ativo: {} textos na fila", VISIBLE.size());
        }
        Camera camera = event.getCamera();
        Vec3 c = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers =
            mc.m_91269_().m_110104_();

        for (Floating floating : VISIBLE) {
            // Squared distance above 1024 means more than 32 blocks away.
            if (mc.f_91074_.m_20275_(floating.x, floating.y, floating.z) > 1024.0D) continue;
            // The fade is measured from the last update, the rise from creation.
            float fadeProgress = Math.min(1.0F, Math.max(0.0F,
                (now - floating.updated) / (float) LIFETIME));
            float motionProgress = Math.min(1.0F, Math.max(0.0F,
                (now - floating.created) / (float) LIFETIME));
            /* Hold opaque through most of the life, then fade quickly. */
            float fade = 1.0F - smoothStep(0.62F, 0.98F, fadeProgress);
            // Squaring the fade steepens the drop: at progress 0.8 smoothStep gives 0.5, so alpha
            // is round(0.78*0.25*255) = 50.
            int alpha = Math.max(0, Math.min(255,
                Math.round(BASE_OPACITY * fade * fade * 255.0F)));
            // Nearly transparent texts are skipped.
            if (alpha < 8) continue;

            pose.m_85836_();
            // The text is translated relative to the camera and rises up to 0.72 blocks as easeOut
            // approaches 1.
            pose.m_85837_(floating.x - c.f_82479_,
                floating.y - c.f_82480_ + easeOut(motionProgress) * 0.72D,
                floating.z - c.f_82481_);
            // Rotating by the camera orientation keeps the text facing the viewer; the negative
            // X/Y scale flips the font's downward Y so it reads upright.
            pose.m_252781_(camera.m_253121_());
            pose.m_85841_(-TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);

            Matrix4f matrix = pose.m_85850_().m_252922_();
            int neutral = alpha << 24 | WHITE;
            int accent = alpha << 24 | (floating.kind == Kind.POINTS ? POINTS_COLOR
                : (floating.kind == Kind.FRAGMENTS ? FRAGMENTS_COLOR : XP_COLOR));
            // 0xF000F0 is full block and sky light, so the text ignores world lighting;
            // SEE_THROUGH draws it through blocks.
            mc.f_91062_.m_272077_(floating.leading, floating.centeredX, 0.0F,
                neutral, false, matrix, buffers,
                Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            mc.f_91062_.m_272077_(floating.number, floating.numberX, 0.0F,
                accent, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH,
                0, 0xF000F0);
            mc.f_91062_.m_272077_(floating.suffix, floating.suffixX, 0.0F,
                neutral, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH,
                0, 0xF000F0);
            pose.m_85849_();
        }
        // Flushes all three parts of every group in one batch.
        buffers.m_109911_();
    }

    /**
     * Hermite curve between the edges; equal edges degrade to a hard step. Value 0.8 on 0.62..0.98
     * gives t = 0.5 and a result of 0.5.
     */
    private static float smoothStep(float edge0, float edge1, float value) {
        if (edge0 == edge1) return value < edge0 ? 0.0F : 1.0F;
        float t = Math.max(0.0F, Math.min(1.0F, (value - edge0) / (edge1 - edge0)));
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Quadratic ease-out: 0.5 maps to 0.75, so most of the rise happens early.
     */
    private static float easeOut(float value) {
        float inverse = 1.0F - Math.max(0.0F, Math.min(1.0F, value));
        return 1.0F - inverse * inverse;
    }

    /**
     * Um grupo de ganhos do mesmo tipo; o texto e montado quando o grupo e
     * atualizado e desenhado em tres partes.
     */
    private static final class Floating {
        double x, y, z;
        /**
         * Bounding box of every position merged into the group, checked by canInclude against
         * GROUP_SIZE.
         */
        double minX, maxX, minY, maxY, minZ, maxZ;
        final long created;
        long updated;
        long amount;
        Component leading;
        Component number;
        Component suffix;
        float centeredX;
        float numberX;
        float suffixX;
        final Kind kind;

        Floating(double x, double y, double z, Kind kind, long created) {
            this.x = x; this.y = y; this.z = z; this.kind = kind; this.created = created;
            this.minX = this.maxX = x;
            this.minY = this.maxY = y;
            this.minZ = this.maxZ = z;
        }

        /**
         * True when adding the point would keep every axis span at or below GROUP_SIZE.
         */
        boolean canInclude(double nx, double ny, double nz) {
            return Math.max(maxX, nx) - Math.min(minX, nx) <= GROUP_SIZE
                && Math.max(maxY, ny) - Math.min(minY, ny) <= GROUP_SIZE
                && Math.max(maxZ, nz) - Math.min(minZ, nz) <= GROUP_SIZE;
        }

        void include(double nx, double ny, double nz) {
            minX = Math.min(minX, nx); maxX = Math.max(maxX, nx);
            minY = Math.min(minY, ny); maxY = Math.max(maxY, ny);
            minZ = Math.min(minZ, nz); maxZ = Math.max(maxZ, nz);
        }
    }
}
