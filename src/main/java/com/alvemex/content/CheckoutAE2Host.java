/*
 * Runs the AE2 side of the checkout's lower half: one in-world connector node and four off-world
 * nodes that each require a channel, so a sale can be allowed only with all four channels granted.
 * The primary node is exposed on all six sides and is the only one neighbours can reach, while
 * each consumer reaches the grid only through a direct link to the primary. serverTick drives
 * everything: it checks that the lower and upper halves are still in place, creates the nodes
 * lazily and retries after a failure, and on every 20th tick tries to link the primary to an
 * adjacent node and tracks readiness. Node state is saved and loaded under one subtag per node.
 * All nodes are destroyed when the structure breaks, on chunk unload and in m_7651_.
 */
package com.alvemex.content;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.util.AECableType;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quatro canais inteiros: um nó conector sem consumo e quatro consumidores internos.
 */
public final class CheckoutAE2Host extends CheckoutOwnershipBlockEntity implements IInWorldGridNodeHost, IActionHost {
    private static final Logger LOG = LoggerFactory.getLogger("AlveMex Checkout AE2");
    /**
     * Shared by all five managed nodes; every node change the grid reports just calls m_6596_ on
     * the owning host.
     */
    private static final IGridNodeListener<CheckoutAE2Host> LISTENER = (host, node) -> host.m_6596_();

    /**
     * Created without GridFlags.REQUIRE_CHANNEL, unlike the consumers, so this connector never
     * asks for a channel of its own.
     */
    private final IManagedGridNode primary = GridHelper.createManagedNode(this, LISTENER)
            .setInWorldNode(true)
            .setExposedOnSides(EnumSet.allOf(Direction.class))
            .setTagName("checkout_grid_0");
    /**
     * Slots 0 to 3 map to tag names checkout_grid_1 to checkout_grid_4 and NBT keys CheckoutAE2_1
     * to CheckoutAE2_4; grantedCheckoutChannels counts them.
     */
    private final IManagedGridNode[] consumers = new IManagedGridNode[4];
    private boolean setupQueued;
    /**
     * Wall-clock milliseconds of the last logUnavailable report, used to throttle it to one report
     * per 30 seconds.
     */
    private long lastDiagnosticTime;
    private long lastConnectionRetryTick = -1L;
    /**
     * Link made by recoverAdjacentConnection, with the node and position it reached; the three are
     * set and cleared together so the link can be checked again and torn down once that neighbour
     * changes.
     */
    private IGridConnection externalRecoveryLink;
    private IGridNode externalRecoveryTarget;
    private BlockPos externalRecoveryNeighbor;
    /**
     * Server ticks since construction or the last disposeNodes; drives the structure-check grace
     * period, the initialization retry schedule and the 20- and 600-tick cadences.
     */
    private int tickCount;
    private boolean reportedReady;
    private boolean initialized;
    /**
     * Earliest tickCount at which initializeNodes may run; a failed attempt pushes it 100 ticks
     * ahead and disposeNodes resets it to 1.
     */
    private int nextInitializationTick = 1;

    public CheckoutAE2Host(BlockPos pos, BlockState state) {
        super(pos, state);
        primary.setVisualRepresentation(ModContent.CHECKOUT.get());
        for (int index = 0; index < consumers.length; index++) {
            consumers[index] = GridHelper.createManagedNode(this, LISTENER)
                    .setFlags(GridFlags.REQUIRE_CHANNEL)
                    .setInWorldNode(false)
                    .setTagName("checkout_grid_" + (index + 1))
                    .setVisualRepresentation(ModContent.CHECKOUT.get());
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ == null || f_58857_.f_46443_) return;
        setupQueued = true;
    }

    public void serverTick() {
        if (f_58857_ == null || f_58857_.f_46443_ || m_58901_()) return;
        tickCount++;
        // After a ten-tick grace period the block here must be the LOWER half of the checkout and
        // the block at f_58858_.m_7494_() its UPPER half; otherwise any created nodes are torn
        // down.
        if (tickCount > 10 && (!f_58857_.m_8055_(f_58858_).m_60713_(ModContent.CHECKOUT.get())
                || f_58857_.m_8055_(f_58858_).m_61143_(TallHorizontalMachineBlock.HALF) != DoubleBlockHalf.LOWER
                || !f_58857_.m_8055_(f_58858_.m_7494_()).m_60713_(ModContent.CHECKOUT.get())
                || f_58857_.m_8055_(f_58858_.m_7494_()).m_61143_(TallHorizontalMachineBlock.HALF) != DoubleBlockHalf.UPPER)) {
            if (initialized) disposeNodes();
            // disposeNodes resets tickCount to 0, so it is raised back to 11 to keep the structure
            // check running on the next tick instead of waiting out the grace period again; e.g. a
            // break seen at tick 40 disposes, sets 11, and tick 12 checks again.
            tickCount = Math.max(tickCount, 11);
            return;
        }
        // Fires on the first tick, since nextInitializationTick starts at 1, or after a failure
        // once the retry tick is reached; the initialized flag keeps it from running again after a
        // success.
        if (!initialized && tickCount >= nextInitializationTick) {
            initializeNodes();
        }
        if (tickCount % 20 != 0) return;
        if (primary.getNode() == null) {
            logUnavailable();
            return;
        }
        recoverAdjacentConnection();
        boolean ready = aeReady();
        // reportedReady makes the debug line fire once per change to ready rather than on every
        // 20-tick pass.
        if (ready && !reportedReady) {
            reportedReady = true;
            LOG.debug("Checkout {} conectado à rede AE2; canais usados pelo nó principal: {}",
                    f_58858_, primary.getNode().getUsedChannels());
        } else if (!ready) {
            reportedReady = false;
            // While not ready, a diagnostic is attempted every 600 ticks; logUnavailable still
            // applies its own 30-second throttle.
            if (tickCount % 600 == 0) logUnavailable();
        }
    }

    /**
     * The primary is created first because each consumer is linked to the primary's node. A
     * consumer that gets no node is logged and skipped without stopping the others. Any
     * RuntimeException destroys all five nodes and sets the next attempt 100 ticks later; e.g. a
     * failure at tickCount 1 retries at 101.
     */
    private void initializeNodes() {
        if (f_58857_ == null || f_58857_.f_46443_ || m_58901_()) return;
        try {
            primary.create(f_58857_, f_58858_);
            if (primary.getNode() == null) {
                LOG.error("Checkout {}: nó principal AE2 não inicializado", f_58858_);
                return;
            }
            for (IManagedGridNode consumer : consumers) {
                consumer.create(f_58857_, f_58858_);
                if (consumer.getNode() == null) { LOG.error("Checkout {}: nó consumidor AE2 não inicializado", f_58858_); continue; }
                boolean connected = false;
                // A link that already exists between this consumer and the primary is detected
                // here so it is not created twice; if createConnection still throws
                // IllegalStateException, it is only logged as a warning.
                for (IGridConnection connection : consumer.getNode().getConnections())
                    if (connection.getOtherSide(consumer.getNode()) == primary.getNode()) { connected = true; break; }
                if (!connected) try { GridHelper.createConnection(primary.getNode(), consumer.getNode()); }
                catch (IllegalStateException alreadyLinked) { LOG.warn("Checkout {}: ligação interna AE2 já existe", f_58858_, alreadyLinked); }
            }
            // Applies the stored owner again now that the nodes exist, so setOwnerId can hand the
            // owning player to every node.
            if (getOwnerId() != null) setOwnerId(getOwnerId());
            initialized = true;
            refreshConnections();
            LOG.debug("Checkout {}: nó conector sem consumo + quatro consumidores internos (4 canais) iniciados", f_58858_);
            // Tries an adjacent link at once instead of waiting for the next 20-tick pass.
            recoverAdjacentConnection();
        } catch (RuntimeException ex) {
            LOG.error("Checkout {}: falha iniciando nós AE2", f_58858_, ex);
            // Each destroy is wrapped on its own so one failing node does not keep the others from
            // being released.
            try { primary.destroy(); } catch (RuntimeException ignored) {}
            for (var node : consumers) try { node.destroy(); } catch (RuntimeException ignored) {}
            initialized = false;
            nextInitializationTick = tickCount + 100;
        }
    }

    /**
     * First drops this host's own recovery link once its neighbour fails the m_46805_ check, is no
     * longer adjacent, or no longer exposes the same node instance. Then returns if the primary
     * already links to any node other than the four consumers. Otherwise it tries each side of
     * f_58858_ in Direction order and keeps the first neighbour whose exposed node accepts a
     * connection.
     */
    private void recoverAdjacentConnection() {
        if (f_58857_ == null || f_58857_.f_46443_ || m_58901_() || primary.getNode() == null) return;
        IGridNode local = primary.getNode();
        if (externalRecoveryLink != null) {
            boolean valid = externalRecoveryNeighbor != null && f_58857_.m_46805_(externalRecoveryNeighbor)
                    && isAdjacentToCheckout(externalRecoveryNeighbor)
                    && canFindNodeAt(externalRecoveryNeighbor, externalRecoveryTarget);
            if (!valid) {
                try { externalRecoveryLink.destroy(); } catch (RuntimeException ex) {
                    LOG.debug("Checkout {}: elo de recuperação já removido pela rede", f_58858_, ex);
                }
                externalRecoveryLink = null;
                externalRecoveryTarget = null;
                externalRecoveryNeighbor = null;
            }
        }
        if (externalRecoveryLink != null) return;
        for (var con : local.getConnections()) {
            IGridNode remote = con.getOtherSide(local);
            // A link to any non-consumer node, whether it came from a cable or from this method,
            // counts as already connected.
            if (remote != null && !isInternalConsumer(remote)) return;
        }
        for (int h = 0; h < 1; h++) {
            BlockPos checkoutHalf = f_58858_;
            for (Direction side : Direction.values()) {
                BlockPos neighbor = checkoutHalf.m_121945_(side);
                // Skipping this block and the one at m_7494_ keeps the checkout from linking to
                // itself.
                if (neighbor.equals(f_58858_) || neighbor.equals(f_58858_.m_7494_())
                        || !f_58857_.m_46805_(neighbor)) continue;
                IGridNode candidate = GridHelper.getExposedNode(f_58857_, neighbor, side.m_122424_());
                if (candidate == null || candidate == local || isInternalConsumer(candidate)) continue;
                try {
                    externalRecoveryLink = GridHelper.createConnection(local, candidate);
                    externalRecoveryTarget = candidate;
                    externalRecoveryNeighbor = neighbor.m_7949_();
                    LOG.debug("Checkout {}: nó AE2 conectado a {} pelo lado {} (metade {})",
                            f_58858_, neighbor, side, h == 0 ? "inferior" : "superior");
                    return;
                } catch (IllegalStateException | IllegalArgumentException ex) {
                    if (tickCount % 600 == 0) LOG.debug("Checkout {}: ligação AE2 ainda indisponível: {}",
                            f_58858_, ex.toString());
                }
            }
        }
    }

    /**
     * Compares by identity against each consumer's current node.
     */
    private boolean isInternalConsumer(IGridNode other) {
        for (IManagedGridNode node : consumers) {
            if (node.getNode() == other) return true;
        }
        return false;
    }

    /**
     * The block at m_6630_(1) counts only while it still holds the checkout block; the one at
     * m_6630_(0) always counts.
     */
    private boolean isAdjacentToCheckout(BlockPos position) {
        for (int h = 0; h < 2; h++) {
            BlockPos half = f_58858_.m_6630_(h);
            if (h == 1 && !f_58857_.m_8055_(half).m_60713_(ModContent.CHECKOUT.get())) continue;
            for (Direction side : Direction.values()) if (half.m_121945_(side).equals(position)) return true;
        }
        return false;
    }

    /**
     * Walks the same faces as isAdjacentToCheckout, but succeeds only when the node exposed at
     * position is the exact instance expected, so a replaced neighbour makes the recovery link
     * invalid.
     */
    private boolean canFindNodeAt(BlockPos position, IGridNode expected) {
        for (int h = 0; h < 2; h++) {
            BlockPos half = f_58858_.m_6630_(h);
            if (h == 1 && !f_58857_.m_8055_(half).m_60713_(ModContent.CHECKOUT.get())) continue;
            for (Direction side : Direction.values()) {
                if (!half.m_121945_(side).equals(position)) continue;
                if (GridHelper.getExposedNode(f_58857_, position, side.m_122424_()) == expected) return true;
            }
        }
        return false;
    }

    private void refreshConnections() {
        if (f_58857_ == null || f_58857_.f_46443_ || m_58901_()) return;
        f_58857_.m_46672_(f_58858_, m_58900_().m_60734_());
    }

    /**
     * Every direction yields the same primary node; it stays null until initializeNodes creates
     * it.
     */
    @Override
    public IGridNode getGridNode(Direction direction) {
        return primary.getNode();
    }

    @Override
    public IGridNode getActionableNode() {
        return primary.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction direction) {
        return AECableType.SMART;
    }

    /**
     * Stores the owner through the superclass, then on a ServerLevel passes the player to all five
     * nodes; when the m_11259_ lookup returns null the nodes keep whatever owner they had.
     */
    @Override
    public void setOwnerId(UUID ownerId) {
        super.setOwnerId(ownerId);
        if (!(f_58857_ instanceof ServerLevel server) || ownerId == null) return;
        ServerPlayer owner = server.m_7654_().m_6846_().m_11259_(ownerId);
        if (owner == null) return;
        primary.setOwningPlayer(owner);
        for (IManagedGridNode node : consumers) node.setOwningPlayer(owner);
    }

    /**
     * Besides a booted, active primary with a grid, at least one link must reach a non-consumer
     * node on the same grid; the four internal links never count, so a checkout with no outside
     * connection is never ready.
     */
    public boolean aeReady() {
        IGrid grid = primary.getGrid();
        IGridNode node = primary.getNode();
        if (grid == null || node == null || !primary.isActive() || !primary.hasGridBooted()) return false;
        for (var link : node.getConnections()) {
            IGridNode remote = link.getOtherSide(node);
            if (remote != null && !isInternalConsumer(remote) && remote.getGrid() == grid) return true;
        }
        return false;
    }

    /**
     * Counts consumers on the primary's grid that are active and meet their channel requirements,
     * giving 0 to 4; it is 0 whenever the primary has no grid.
     */
    public int grantedCheckoutChannels() {
        IGrid grid = primary.getGrid();
        if (grid == null) return 0;
        int granted = 0;
        for (IManagedGridNode consumer : consumers) {
            if (consumer.getNode() != null && consumer.getGrid() == grid
                    && consumer.isActive() && consumer.getNode().meetsChannelRequirements()) granted++;
        }
        return granted;
    }

    /**
     * Sales need both an outside link and all four channels; three granted channels are not
     * enough.
     */
    public boolean hasSaleChannels() { return aeReady() && grantedCheckoutChannels() == 4; }

    public IGrid activeGrid() {
        return aeReady() ? primary.getGrid() : null;
    }

    /**
     * The 30-second throttle is shared by all callers; e.g. calls at 0 s and 20 s log once and a
     * call at 31 s logs again. The report gives the primary's state, how many consumers share its
     * grid and are active, the faces whose neighbour exposes a node, and an identity hash that
     * tells grids apart.
     */
    public void logUnavailable() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        long now = System.currentTimeMillis();
        if (now - lastDiagnosticTime < 30_000L) return;
        lastDiagnosticTime = now;
        IGridNode node = primary.getNode();
        int consumersInGrid = 0, consumersActive = 0;
        for (IManagedGridNode consumer : consumers) {
            if (consumer.getNode() == null || consumer.getGrid() == null || consumer.getGrid() != primary.getGrid()) continue;
            consumersInGrid++;
            if (consumer.isActive()) consumersActive++;
        }
        StringBuilder neighbors = new StringBuilder();
        for (Direction dir : Direction.values()) {
            BlockPos pos = f_58858_.m_121945_(dir);
            var other = GridHelper.getExposedNode(f_58857_, pos, dir.m_122424_());
            if (other != null) neighbors.append(dir.m_122433_()).append(' ');
        }
        LOG.debug("Checkout {} sem AE2: conector={} grid={} ativo={} boot={} lados={} consumidores={} ativos={}/4; vizinhos=[{}]; gridId={}",
                f_58858_, node != null, primary.getGrid() != null, primary.isActive(), primary.hasGridBooted(),
                node == null ? "-" : node.getConnectedSides(), consumersInGrid, consumersActive, neighbors,
                primary.getGrid() == null ? "-" : Integer.toHexString(System.identityHashCode(primary.getGrid())));
    }

    /**
     * Each node reads its own subtag, CheckoutAE2_0 for the primary and CheckoutAE2_1 to
     * CheckoutAE2_4 for the consumers, the same keys m_183515_ writes.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        primary.loadFromNBT(tag.m_128469_("CheckoutAE2_0"));
        for (int index = 0; index < consumers.length; index++) {
            consumers[index].loadFromNBT(tag.m_128469_("CheckoutAE2_" + (index + 1)));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        CompoundTag first = new CompoundTag();
        primary.saveToNBT(first);
        tag.m_128365_("CheckoutAE2_0", first);
        for (int index = 0; index < consumers.length; index++) {
            CompoundTag saved = new CompoundTag();
            consumers[index].saveToNBT(saved);
            tag.m_128365_("CheckoutAE2_" + (index + 1), saved);
        }
    }

    /**
     * Puts every tracking field back to its constructed value so initialization can start over
     * from tick 1; the recovery link, its target and its position are forgotten together.
     */
    private void disposeNodes() {
        primary.destroy();
        for (IManagedGridNode node : consumers) node.destroy();
        setupQueued = false;
        externalRecoveryLink = null;
        externalRecoveryTarget = null;
        externalRecoveryNeighbor = null;
        tickCount = 0;
        reportedReady = false;
        initialized = false;
        nextInitializationTick = 1;
    }

    /**
     * Both teardown paths release the nodes only when f_58857_ is set and f_58857_.f_46443_ is
     * false, and always delegate to the superclass.
     */
    @Override public void onChunkUnloaded() { if (f_58857_ != null && !f_58857_.f_46443_) disposeNodes(); super.onChunkUnloaded(); }
    @Override public void m_7651_() { if (f_58857_ != null && !f_58857_.f_46443_) disposeNodes(); super.m_7651_(); }
}
