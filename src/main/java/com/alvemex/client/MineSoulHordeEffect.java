/*
 * Runs short client-only scenes of up to eight Warden entities each, with at most three scenes
 * kept at once, all driven by messages. HS sets walk targets and creates the scene, HA starts
 * attacks toward impact points in an existing scene, and HC removes a scene. accept validates on
 * the calling thread and then queues the change with execute. tick advances each scene's age,
 * moves and turns its Wardens and drives their animations. render draws them with partial-tick
 * interpolation. A scene lapses 3.5 s after its last HS message, or when the client level changes.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.Vec3;

/** Client-only Warden scenes driven by server messages. */
final class MineSoulHordeEffect {
    /**
     * Arrays are indexed by slot 0..7. move holds walk targets, impact holds attack points, and
     * attack holds the age at which the current attack window ends. age counts tick calls, and
     * expires is in wall-clock milliseconds.
     */
    static final class Scene {
        final ClientLevel level;
        final Warden[] wardens = new Warden[8];
        final Vec3[] move = new Vec3[8];
        final Vec3[] impact = new Vec3[8];
        final int[] attack = new int[8];
        int age;
        long expires;
        Scene(ClientLevel level) { this.level = level; }
    }
    /**
     * Insertion order makes the first key the oldest scene, which is the one evicted when a fourth
     * scene is created.
     */
    private static final Map<UUID, Scene> SCENES = new LinkedHashMap<>();
    private MineSoulHordeEffect() {}
    static boolean empty() { return SCENES.isEmpty(); }

    static void reset() { SCENES.clear(); }

    /**
     * parts[3] carries the slot list. Requiring exactly 36 characters accepts only the full UUID
     * form, and any invalid entry drops the whole message without an error.
     */
    static void accept(String command, String sceneText, String[] parts) {
        if (sceneText.length() != 36 || parts.length != 4 || parts[3].length() > 768) return;
        try {
            UUID scene = UUID.fromString(sceneText);
            Minecraft minecraft = Minecraft.m_91087_();
            // HC ignores the slot list.
            if (command.equals("HC")) { minecraft.execute(() -> SCENES.remove(scene)); return; }
            String[] raw = parts[3].split(";", -1);
            // HS must describe all 8 slots; HA may list fewer.
            if (raw.length > 8 || (command.equals("HS") && raw.length != 8)) return;
            Vec3[] targets = new Vec3[8];
            for (int i = 0; i < raw.length; i++) {
                // A "-" leaves the slot null. In HS that removes the slot's Warden; in HA that
                // slot does not strike.
                if (raw[i].equals("-")) continue;
                String[] coords = raw[i].split(",", -1);
                // HA entries are "slot,x,y,z" with block coordinates that get centred; HS entries
                // are positional "x,y,z". Example: HA "3,10,64,-5" sets slot 3 to (10.5, 64.5,
                // -4.5). A duplicated slot keeps the later entry.
                int skipped = command.equals("HA") ? 1 : 0;
                if (coords.length != 3 + skipped) return;
                int slot = skipped == 1 ? Integer.parseInt(coords[0]) : i;
                if (slot < 0 || slot >= 8) return;
                double x = Double.parseDouble(coords[skipped]), y = Double.parseDouble(coords[skipped + 1]), z = Double.parseDouble(coords[skipped + 2]);
                if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                        || Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000 || Math.abs(y) > 2048) return;
                targets[slot] = skipped == 1 ? new Vec3(x + 0.5, y + 0.5, z + 0.5) : new Vec3(x, y, z);
            }
            // The level is captured now, and the queued task is dropped if the level has changed
            // by the time it runs.
            ClientLevel world = minecraft.f_91073_;
            minecraft.execute(() -> {
                if (world == null || minecraft.f_91073_ != world) return;
                if (command.equals("HS")) move(world, scene, targets);
                else if (command.equals("HA")) strike(scene, targets);
            });
        } catch (IllegalArgumentException ignored) {}
    }

    /**
     * A missing scene, or one tied to another level, is replaced with a fresh one, evicting the
     * oldest if three exist. Every HS pushes expiry out to 3.5 s. New Wardens get no gravity and
     * no physics, and may be null, in which case that slot stays empty.
     */
    private static void move(ClientLevel world, UUID id, Vec3[] targets) {
        Scene scene = SCENES.get(id);
        if (scene == null || scene.level != world) {
            if (SCENES.size() >= 3) SCENES.remove(SCENES.keySet().iterator().next());
            scene = new Scene(world);
            SCENES.put(id, scene);
        }
        scene.expires = System.currentTimeMillis() + 3_500;
        for (int i = 0; i < 8; i++) {
            Vec3 target = targets[i];
            if (target == null) { scene.wardens[i] = null; scene.move[i] = null; continue; }
            Warden warden = scene.wardens[i];
            if (warden == null) {
                warden = EntityType.f_217015_.m_20615_(world);
                if (warden == null) continue;
                warden.m_20242_(true); warden.f_19794_ = true;
                warden.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_); warden.m_146867_();
                scene.wardens[i] = warden;
            }
            // A Warden more than about 5.5 blocks away (30 squared) is snapped to its target
            // instead of walking there.
            if (warden.m_20182_().m_82557_(target) > 30) {
                warden.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_); warden.m_146867_();
            }
            scene.move[i] = target;
        }
    }

    /**
     * Does nothing without an existing scene. An impact particle is spawned on every HA, even
     * while an attack is still in progress.
     */
    private static void strike(UUID id, Vec3[] targets) {
        Scene scene = SCENES.get(id);
        if (scene == null) return;
        for (int i = 0; i < 8; i++) {
            Warden warden = scene.wardens[i];
            Vec3 target = targets[i];
            if (warden == null || target == null) continue;
            scene.impact[i] = target;
            // Restart the attack animation, offset into its timeline, at most
            // once every 13 ticks per Warden.
            if (scene.age >= scene.attack[i]) {
                // Example: at age 100 the animation starts as if begun at tick 78, and the window
                // runs until age 113.
                warden.f_219314_.m_216977_(scene.age - 22);
                scene.attack[i] = scene.age + 13;
            }
            scene.level.m_7106_(ParticleTypes.f_235902_, target.f_82479_, target.f_82480_,
                    target.f_82481_, 0, 0, 0);
        }
    }

    /**
     * First drops scenes that are expired or belong to another level, then advances the survivors
     * by one step.
     */
    static void tick(Minecraft minecraft, long now) {
        SCENES.values().removeIf(scene -> scene.level != minecraft.f_91073_ || now >= scene.expires);
        for (Scene scene : SCENES.values()) {
            scene.age++;
            for (int i = 0; i < 8; i++) {
                Warden warden = scene.wardens[i];
                Vec3 target = scene.move[i];
                if (warden == null || target == null) continue;
                // Copying the current rotations into the previous-tick values means frame
                // interpolation shows only the changes made in this tick.
                warden.m_146867_(); warden.f_20884_ = warden.f_20883_;
                warden.f_20886_ = warden.f_20885_;
                // Animations advance from the entity tick counter; these Wardens
                // are not ticked by the level, so drive it from the scene age.
                warden.f_19797_ = scene.age;
                Vec3 current = warden.m_20182_(), delta = target.m_82546_(current);
                // Horizontal movement is at most 0.22 per tick, so a target 1 block away takes 5
                // ticks; vertical movement is clamped to -0.2..0.24. The arrived snap below 0.003
                // also avoids dividing by a zero distance.
                double distance = Math.hypot(delta.f_82479_, delta.f_82481_);
                double speed = Math.min(0.22, distance); boolean arrived = distance < 0.003;
                warden.m_6034_(current.f_82479_ + (arrived ? delta.f_82479_ : delta.f_82479_ * speed / distance), current.f_82480_ + Mth.m_14008_(delta.f_82480_, -0.2, 0.24),
                        current.f_82481_ + (arrived ? delta.f_82481_ : delta.f_82481_ * speed / distance));
                // Walk animation speed is four times the step, capped at 0.82, so a full 0.22 step
                // gives 0.82.
                warden.f_267362_.m_267566_((float) Math.min(0.82, speed * 4.0), 0.35F);
                boolean attacking = scene.age < scene.attack[i];
                Vec3 face = attacking ? scene.impact[i] : target;
                // Yaw turns at most 20 degrees per tick, and body and head follow it. An idle
                // Warden that has arrived keeps its heading.
                if (face != null && (attacking || !arrived)) {
                    float desired = (float) Math.toDegrees(Math.atan2(
                            current.f_82479_ - face.f_82479_, face.f_82481_ - current.f_82481_));
                    warden.m_146922_(warden.m_146908_() + Mth.m_14036_(
                            Mth.m_14177_(desired - warden.m_146908_()), -20, 20));
                    warden.f_20883_ = warden.m_146908_();
                    warden.f_20885_ = warden.m_146908_();
                    // While attacking, pitch from near eye height toward the
                    // impact point; otherwise ease back to level.
                    float pitch = attacking ? (float) Math.toDegrees(Math.atan2(
                            warden.m_20186_() + 1.95 - face.f_82480_, Math.max(0.4,
                            Math.hypot(current.f_82479_ - face.f_82479_, current.f_82481_ - face.f_82481_))))
                            : 0.0F;
                    // Pitch moves 32% of the way toward its clamped target each tick.
                    warden.m_146926_(warden.m_146909_() * 0.68F + Mth.m_14036_(pitch, -25, 60) * 0.32F);
                }
                // Outside an attack the attack animation is stopped; during one,
                // nearby Wardens emit sonic particles toward the impact point.
                if (!attacking) warden.f_219314_.m_216973_();
                else if (scene.age % 2 == 0 && minecraft.f_91074_ != null && minecraft.f_91074_.m_20280_(warden) < 5184
                        && face != null) {
                    Vec3 mouth = warden.m_20182_().m_82520_(0, 2.05, 0);
                    // Each Warden's particle steps through 10 points along the mouth-to-impact
                    // line, offset by slot so the Wardens are not in sync.
                    Vec3 sonic = mouth.m_165921_(face, ((scene.age + i) % 10) / 10.0);
                    scene.level.m_7106_(ParticleTypes.f_235898_, sonic.f_82479_, sonic.f_82480_,
                            sonic.f_82481_, 0, 0.025, 0);
                }
            }
        }
    }

    /**
     * Skips Wardens 88 blocks or more from the camera (7744 squared). The pop in finally keeps the
     * pose stack balanced if rendering throws. Buffers are not flushed here; they draw when the
     * caller's batch ends.
     */
    static void render(Minecraft minecraft, Vec3 camera, PoseStack pose,
                       MultiBufferSource.BufferSource buffers, float partialTick) {
        for (Scene scene : SCENES.values()) {
            if (scene.level != minecraft.f_91073_) continue;
            for (Warden warden : scene.wardens) {
                if (warden == null || warden.m_20238_(camera) >= 7744) continue;
                Vec3 p = warden.m_20318_(partialTick).m_82546_(camera);
                pose.m_85836_();
                try {
                    minecraft.m_91290_().m_114384_(warden, p.f_82479_, p.f_82480_, p.f_82481_,
                            Mth.m_14189_(partialTick, warden.f_19859_, warden.m_146908_()), partialTick,
                            pose, buffers, LevelRenderer.m_109541_(scene.level, warden.m_20183_()));
                } finally { pose.m_85849_(); }
            }
        }
    }
}
