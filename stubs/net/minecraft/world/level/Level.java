// Stand-in for Minecraft's Level: a world of block states, block entities ticked by their tickers and players; sounds, particles and level events only go to standin.Trace. Enough for alvemex.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import standin.Trace;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    protected final List<Player> players = new ArrayList<>();
    private final RecipeManager recipeManager;
    private final Scoreboard scoreboard;
    private long gameTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension, RecipeManager recipeManager, Scoreboard scoreboard) {
        this.f_46443_ = clientSide; this.dimension = dimension; this.recipeManager = recipeManager; this.scoreboard = scoreboard;
    }

    @Override public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RecipeManager m_7465_() { return recipeManager; }
    public Scoreboard m_6188_() { return scoreboard; }
    public long m_46467_() { return gameTime; }
    /**
     * Fixed overworld build limits for every level; the game reads them from the dimension type.
     */
    public int m_151558_() { return 320; }
    public int m_141937_() { return -64; }
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
    /**
     * Any position inside the height limits counts as loaded here; the game also requires its
     * chunk to be loaded.
     */
    public boolean m_46749_(BlockPos pos) { return !m_151570_(pos); }
    public boolean m_46805_(BlockPos pos) { return m_46749_(pos); }
    public List<? extends Player> m_6907_() { return players; }
    /**
     * Always true here; the game's server level also refuses positions under spawn protection or
     * outside the world border.
     */
    public boolean m_7966_(Player player, BlockPos pos) { return true; }

    @Override public BlockState m_8055_(BlockPos pos) { BlockState s = states.get(pos); return s == null ? Blocks.f_50016_.m_49966_() : s; }
    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /**
     * Unlike the game, flag 1 sends no neighbour notifications and the new state's onPlace is
     * never called.
     */
    private boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) states.remove(pos); else states.put(pos, state);
        Trace.add("block", (f_46443_ ? "client " : "server ") + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + old + " -> " + state);
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, (flags & 64) != 0);
        else if (!old.m_60713_(state.m_60734_()) && old.m_155947_()) m_46747_(pos);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) { be = ((EntityBlock) state.m_60734_()).m_142194_(pos, state); if (be != null) m_151523_(be); }
            else { be.m_155250_(state); updateTicker(be); }
        } else if (blockEntities.containsKey(pos)) m_46747_(pos);
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        if ((flags & 16) == 0 && recursionLeft > 0) {
            int next = flags & ~34;
            for (Direction d : Direction.values()) {
                BlockPos np = pos.m_121945_(d);
                BlockState ns = m_8055_(np);
                BlockState updated = ns.m_60728_(d.m_122424_(), state, this, np, pos);
                if (updated == ns) continue;
                if (updated.m_60795_() && !ns.m_60795_()) destroyBlock(np, (next & 32) == 0, next, recursionLeft - 1);
                else setBlock(np, updated, next & ~32, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, 3, 512); }

    /**
     * Drops one stack of the block's own item instead of its loot table, and always leaves air
     * where the game puts the position's fluid block.
     */
    private boolean destroyBlock(BlockPos pos, boolean drop, int flags, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_46796_(2001, pos, Block.m_49956_(state));
        if (drop) Block.m_49840_(this, pos, new ItemStack(state.m_60734_()));
        return setBlock(pos, Blocks.f_50016_.m_49966_(), flags, recursionLeft);
    }

    /**
     * Stores the block entity even when the block state there has none; the game ignores such a
     * block entity.
     */
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        be.m_142339_(this);
        be.m_6339_();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.m_7651_();
        updateTicker(be);
        be.onLoad();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) be.m_7651_();
    }

    @SuppressWarnings("unchecked")
    private void updateTicker(BlockEntity be) {
        BlockState state = be.m_58900_();
        BlockEntityTicker<?> t = state.m_60734_() instanceof EntityBlock eb ? eb.m_142354_(this, state, be.m_58903_()) : null;
        if (t == null) tickers.remove(be.m_58899_()); else tickers.put(be.m_58899_(), (BlockEntityTicker<BlockEntity>) t);
    }

    public void tick() {
        gameTime++;
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null && !be.m_58901_() && tickers.get(e.getKey()) == e.getValue()) e.getValue().m_155252_(this, e.getKey(), be.m_58900_(), be);
        }
        for (Player p : List.copyOf(players)) p.m_8119_(); // and its players (previous position, tick count), as the game does on either side
    }

    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}
    /**
     * Does nothing here; the game calls neighborChanged on the six neighbours.
     */
    public void m_46672_(BlockPos pos, Block block) {}

    public void m_46796_(int type, BlockPos pos, int data) {
        Trace.add("levelevent", (f_46443_ ? "client " : "server ") + type + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " data " + data);
    }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Trace.add("particle", particle.m_6012_() + String.format(" at %.2f %.2f %.2f", x, y, z));
    }
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Trace.add("sound", sound.m_11660_() + " " + source + String.format(" at %d %d %d vol %.2f pitch %.2f", pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), volume, pitch));
    }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Trace.add("sound", sound.m_11660_() + " " + source + String.format(" at %.2f %.2f %.2f vol %.2f pitch %.2f", x, y, z, volume, pitch));
    }

    public void dropItem(double x, double y, double z, ItemStack stack) {
        Trace.add("drop", stack.m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + String.format(" at %.2f %.2f %.2f", x, y, z));
    }
    public void addPlayer(Player player) { if (!players.contains(player)) players.add(player); }
    public void removePlayer(Player player) { players.remove(player); }

    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = m_8055_(p);
                    if (s.m_60795_()) continue;
                    VoxelShape shape = s.m_60651_(this, p, null);
                    if (!shape.m_83281_()) out.add(shape);
                }
        return out;
    }

    /**
     * Samples the ray every 0.01 blocks instead of walking cells as the game does, so grazed
     * corners can be missed; the hit location is that sample, not the exact face point, and any
     * non-empty collision shape counts as hit whatever ClipContext.Block asks, except
     * FALLDAMAGE_RESETTING, which never hits blocks here.
     */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45693_(), to = ctx.m_45702_(), d = to.m_82546_(from);
        double len = d.m_82553_();
        BlockPos prev = BlockPos.m_274561_(from.f_82479_, from.f_82480_, from.f_82481_);
        for (double t = 0; t <= len; t += 0.01) {
            Vec3 at = len == 0 ? from : from.m_82549_(d.m_82490_(t / len));
            BlockPos p = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            if (t > 0 && p.equals(prev)) continue;
            BlockState s = m_8055_(p);
            boolean hit = (!s.m_60795_() && !s.m_60651_(this, p, null).m_83281_() && ctx.block() != ClipContext.Block.FALLDAMAGE_RESETTING) || ctx.fluid().m_45734_(s.m_60819_());
            if (hit) return new BlockHitResult(at, face(prev, p, d), p, t == 0);
            prev = p;
        }
        return BlockHitResult.m_82426_(to, face(BlockPos.m_274561_(to.f_82479_ - d.f_82479_, to.f_82480_ - d.f_82480_, to.f_82481_ - d.f_82481_), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_), d), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static Direction face(BlockPos from, BlockPos hit, Vec3 ray) {
        int dx = from.m_123341_() - hit.m_123341_(), dy = from.m_123342_() - hit.m_123342_(), dz = from.m_123343_() - hit.m_123343_();
        if (dx != 0 || dy != 0 || dz != 0) {
            if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)) return dy > 0 ? Direction.UP : Direction.DOWN;
            if (Math.abs(dx) >= Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
        double ax = Math.abs(ray.f_82479_), ay = Math.abs(ray.f_82480_), az = Math.abs(ray.f_82481_);
        if (ay >= ax && ay >= az) return ray.f_82480_ > 0 ? Direction.DOWN : Direction.UP;
        if (ax >= az) return ray.f_82479_ > 0 ? Direction.WEST : Direction.EAST;
        return ray.f_82481_ > 0 ? Direction.NORTH : Direction.SOUTH;
    }
}
