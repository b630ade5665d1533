// Stand-in for Minecraft's Entity: position, rotation, motion, level, tags, uuid, tick count, pose and flags, enough for alvemex.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private final RandomSource random = RandomSource.m_216327_();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround, noGravity, customNameVisible, glowing, invisible, sprinting, shiftKeyDown, swimming, removed;
    private Pose pose = Pose.STANDING;
    protected Entity vehicle;
    public int f_19797_;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    public boolean f_19794_, f_19862_;
    public float f_19789_;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    /**
     * Also does the old-position save and tick count that Minecraft's level does before calling
     * tick, plus the inside-block check that Minecraft runs during movement, but none of
     * baseTick's fluid, fire or portal work.
     */
    public void m_8119_() { m_146867_(); f_19797_++; checkInsideBlocks(); }
    /** As the game's move does: each block the box is inside gets entityInside. */
    protected void checkInsideBlocks() {
        if (level == null) return;
        AABB box = m_20191_();
        for (int bx = (int) Math.floor(box.f_82288_ + 1.0E-7); bx <= (int) Math.floor(box.f_82291_ - 1.0E-7); bx++)
            for (int by = (int) Math.floor(box.f_82289_ + 1.0E-7); by <= (int) Math.floor(box.f_82292_ - 1.0E-7); by++)
                for (int bz = (int) Math.floor(box.f_82290_ + 1.0E-7); bz <= (int) Math.floor(box.f_82293_ - 1.0E-7); bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    net.minecraft.world.level.block.state.BlockState s = level.m_8055_(p);
                    if (!s.m_60795_()) s.m_60734_().m_7892_(s, level, p, this);
                }
    }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public RandomSource m_217043_() { return random; }
    public DamageSources m_269291_() { return DamageSources.INSTANCE; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public Vec3 m_20318_(float pt) { return new Vec3(f_19854_ + (x - f_19854_) * pt, f_19855_ + (y - f_19855_) * pt, f_19856_ + (z - f_19856_) * pt); }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float v) { yRot = v; }
    public void m_146926_(float v) { xRot = v; }
    public float m_6080_() { return 0.0F; }
    public void m_146867_() { f_19854_ = x; f_19855_ = y; f_19856_ = z; f_19859_ = yRot; f_19860_ = xRot; }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public float m_20205_() { return type == null ? 0.6F : type.width; }
    public float m_20206_() { return type == null ? 1.8F : type.height; }
    /**
     * Built from the current position on each call, while Minecraft returns a stored box that
     * setting the position updates.
     */
    public AABB m_20191_() { double w = m_20205_() / 2.0; return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w); }
    public double m_20275_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean v) { onGround = v; }
    public void m_20242_(boolean v) { noGravity = v; }
    public void m_20340_(boolean v) { customNameVisible = v; }
    public void m_146915_(boolean v) { glowing = v; }
    public boolean m_20145_() { return invisible; }
    public boolean m_20142_() { return sprinting; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_6047_() { return pose == Pose.CROUCHING; }
    public boolean m_6069_() { return swimming; }
    public boolean m_6067_() { return pose == Pose.SWIMMING; }
    /**
     * Checks the fluid at the block position on each call, while Minecraft returns a flag that its
     * tick sets from the fluids the box touches.
     */
    public boolean m_20072_() { return level != null && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_); }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose p) { pose = p; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_5833_() { return false; }
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    public void m_146870_() { removed = true; }
    public boolean m_20310_(int level) { return false; }
    public String m_6302_() { return uuid.toString(); }
    public CommandSourceStack m_20203_() { return new CommandSourceStack(m_6302_(), this); }
}
