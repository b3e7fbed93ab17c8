package ralderia.locks.common.compat.door;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import ralderia.locks.common.enchantment.EnchantmentPolicy;
import ralderia.locks.common.init.LocksEnchantments;
import ralderia.locks.common.init.LocksSoundEvents;
import ralderia.locks.common.util.Lockable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

/**
 * <p>Central place that turns "this door is covered by a lock" into "you may not do this".
 * The door hooks (use, neighbour updates, ticks, setters, helpers, coupled writes, binding
 * changes and remote requests) resolve a {@link DoorPlan} through the door's adapter and
 * delegate the decision here.</p>
 *
 * <ul>
 *   <li>{@link #onUse}, {@link #onNeighborChanged}, {@link #onTick}, {@link #onHelper} return a
 *       {@link Verdict}; {@code SCOPED} verdicts are run inside {@link #open}.</li>
 *   <li>{@link #denySetOpen}, {@link #denyCoupledWrite}, {@link #denyDramaticCoupling} only
 *       ever refuse openings.</li>
 *   <li>{@link #denyModify} refuses binding changes while any covering lock is locked.</li>
 *   <li>{@link #rejectRemoteRequest} re-checks remote requests against the player's reach.</li>
 * </ul>
 */
public final class DoorGuard
{
    private DoorGuard() {}

    /**
     * Decision kind. {@code SCOPED} carries the plan and actor and directs the caller to run the
     * operation inside a {@link DoorOperationContext.Scope}.
     */
    public enum Kind { PASS, DENY, SCOPED }

    /**
     * Only SCOPED verdicts carry a plan. PASS and DENY leave plan and actor null, so callers must
     * check the kind before reading them.
     */
    public record Verdict(Kind kind, @Nullable DoorPlan plan, @Nullable Entity actor, boolean actorVerified)
    {
        static final Verdict PASS = new Verdict(Kind.PASS, null, null, false);
        static final Verdict DENY = new Verdict(Kind.DENY, null, null, false);
    }

    // ------------------------------------------------------------------------------------
    // Re-entry token
    // ------------------------------------------------------------------------------------

    private record Reentry(Object target, long pos) {}

    /**
     * One slot per thread: arming again overwrites any unconsumed token, and another thread never
     * sees it.
     */
    private static final ThreadLocal<Reentry> REENTRY = new ThreadLocal<>();

    /** Arms a one-shot token for the given target and position. Consumed by {@link #consumeReentry}. */
    public static void markReentry(Object target, BlockPos pos)
    {
        REENTRY.set(new Reentry(target, pos.asLong()));
    }

    /** Identity + position matched, one-shot. A mismatched call leaves the token armed. */
    public static boolean consumeReentry(Object target, BlockPos pos)
    {
        Reentry mark = REENTRY.get();
        // The target is matched by reference identity, not equals(), and the position as its
        // packed long.
        if(mark == null || mark.target != target || mark.pos != pos.asLong()) return false;
        REENTRY.remove();
        return true;
    }

    public static void clearReentry()
    {
        REENTRY.remove();
    }

    // ------------------------------------------------------------------------------------
    // Scoped operations
    // ------------------------------------------------------------------------------------

    public static DoorOperationContext.Scope open(Level level, Verdict verdict)
    {
        // Only valid for a SCOPED verdict. The shared PASS and DENY verdicts have a null plan, so
        // passing one here fails with a NullPointerException.
        return DoorOperationContext.authorized(level, verdict.actor(), verdict.actorVerified(), verdict.plan().writes);
    }

    /** Requests binding reconciliation for every bound lock covering the plan's affected blocks. */
    public static void afterOperation(Level level, Verdict verdict)
    {
        // PASS and DENY verdicts carry no plan, so they request nothing. Reconciliation is only
        // requested on the server.
        if(level.isClientSide || verdict.plan() == null || !(level instanceof ServerLevel server)) return;
        for(Lockable lkb : DoorLockService.locksCovering(level, verdict.plan().affected).values())
            if(lkb.binding != null) DoorBindingReconciler.request(server, lkb.id);
    }

    // ------------------------------------------------------------------------------------
    // Trigger contexts
    // ------------------------------------------------------------------------------------

    /** The use path. PASS means "not one of our doors or no lock involved"; DENY also plays the rattle feedback. */
    public static Verdict onUse(BlockState state, Level level, Player player, BlockPos pos, ItemStack held)
    {
        DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);
        // Cheap exit when the level has no lockables at all, before any plan is built.
        if(adapter == null || !DoorLockService.anyLockables(level)) return Verdict.PASS;
        DoorPlan plan = adapter.plan(level, pos, state, DoorRequest.use(player, held));
        if(plan == null || plan.isEmpty()) return Verdict.PASS;
        Verdict verdict = decide(level, pos, plan, player, "use");
        // Only the use path gives feedback. Redstone, tick, setter and helper denials stay silent.
        if(verdict.kind() == Kind.DENY) feedback(level, pos, plan, player);
        return verdict;
    }

    public static Verdict onNeighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor)
    {
        if(level.isClientSide) return Verdict.PASS;
        DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);
        if(adapter == null || !DoorLockService.anyLockables(level)) return Verdict.PASS;
        DoorPlan plan = adapter.plan(level, pos, state, DoorRequest.neighborChanged(neighbor));
        if(plan == null || plan.isEmpty()) return Verdict.PASS;
        // Redstone has no actor, so authorization runs with a null entity.
        return decide(level, pos, plan, null, "redstone");
    }

    public static Verdict onTick(BlockState state, Level level, BlockPos pos)
    {
        DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);
        if(adapter == null || !DoorLockService.anyLockables(level)) return Verdict.PASS;
        DoorPlan plan = adapter.plan(level, pos, state, DoorRequest.tick());
        if(plan == null || plan.isEmpty()) return Verdict.PASS;
        return decide(level, pos, plan, null, "tick");
    }

    /**
     * Door-level setter gate. Returns {@code true} = refuse the write. Only openings are
     * checked; calls nested inside an authorized operation at this position pass.
     */
    public static boolean denySetOpen(Level level, BlockState state, BlockPos pos, boolean open, @Nullable Entity by)
    {
        // Closing is never refused here, and a write nested in an authorized operation at this
        // position skips the check.
        if(!open || level.isClientSide || DoorOperationContext.authorizedNested(level, pos)) return false;
        DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);
        if(adapter == null || !DoorLockService.anyLockables(level)) return false;
        DoorPlan plan = adapter.plan(level, pos, state, DoorRequest.setOpen(by, true));
        if(plan == null || plan.isEmpty()) return false;
        return decide(level, pos, plan, by, "setter").kind() == Kind.DENY;
    }

    /**
     * The intercepted-helper gate. Calls nested inside an authorized operation at this position
     * pass; otherwise the actor of the current outer scope, if any, is used.
     */
    public static Verdict onHelper(Level level, BlockState state, BlockPos pos, DoorRequest request)
    {
        if(level.isClientSide || DoorOperationContext.authorizedNested(level, pos)) return Verdict.PASS;
        DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);
        if(adapter == null || !DoorLockService.anyLockables(level)) return Verdict.PASS;
        DoorPlan plan = adapter.plan(level, pos, state, request);
        if(plan == null || plan.isEmpty()) return Verdict.PASS;
        // The actor is borrowed from the enclosing scope and is null when no scope is active.
        DoorOperationContext.Scope outer = DoorOperationContext.current(level);
        return decide(level, pos, plan, DoorOperationContext.actorOf(outer), "helper");
    }

    /**
     * Backstop for the write that would carry an opening onto a coupled leaf. Only the
     * closed-to-open transition is tested; without an adapter plan only the target block itself
     * is checked.
     */
    public static boolean denyCoupledWrite(Level level, BlockPos target, BlockState current, BlockState next, @Nullable Entity actor)
    {
        if(level.isClientSide || !DoorLockService.anyLockables(level)) return false;
        // Only a closed-to-open change counts. A write that keeps the door open, or closes it, is
        // never refused.
        boolean opens = DoorViews.bool(next, BlockStateProperties.OPEN) && !DoorViews.bool(current, BlockStateProperties.OPEN);
        if(!opens) return false;
        DoorAdapter adapter = DoorAdapterRegistry.adapterFor(current);
        DoorPlan plan = adapter == null ? null : adapter.plan(level, target, current, DoorRequest.setOpen(actor, true));
        if(plan == null)
        {
            // The one set serves as both of the last two plan arguments, so only the target block
            // is considered.
            LongOpenHashSet affected = new LongOpenHashSet();
            affected.add(target.asLong());
            plan = new DoorPlan(LeafAdapterFallback.INSTANCE, DoorOutcome.RESOLVED, true, affected, affected);
        }
        return decide(level, target, plan, actor, "coupled").kind() == Kind.DENY;
    }

    /** Gate for binding changes: refused while any lock covering the door is locked. */
    public static boolean denyModify(Level level, BlockPos pos, @Nullable Player player)
    {
        if(level.isClientSide) return false;
        DoorTarget target = DoorLockService.resolveTarget(level, pos);
        // The queried position is added in case the resolved members omit it. The set collapses
        // the duplicate if they include it.
        LongOpenHashSet positions = new LongOpenHashSet(target.members());
        positions.add(pos.asLong());
        for(Lockable lkb : DoorLockService.locksCovering(level, positions).values())
        {
            // Only a locked lock refuses. The first one found stops the loop and shows the message
            // on the action bar.
            if(lkb.lock.isLocked())
            {
                if(player != null) player.displayClientMessage(Component.translatable("locks.status.door.unlock_first"), true);
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror coupling of a door with its neighbouring leaf. An unreadable mirror position is
     * refused; a matching mirror leaf is checked as a coupled opening write.
     */
    public static boolean denyDramaticCoupling(Level level, BlockState state, BlockPos pos, boolean tall)
    {
        if(level.isClientSide || !DoorLockService.anyLockables(level)) return false;
        if(!state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) || !state.hasProperty(BlockStateProperties.OPEN) ||
                !state.hasProperty(BlockStateProperties.DOOR_HINGE)) return false;
        Direction dir = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        DoorHingeSide hinge = state.getValue(BlockStateProperties.DOOR_HINGE);
        // The neighbour leaf is beside the hinge-free edge: counter-clockwise of the facing for a
        // right hinge, clockwise otherwise.
        BlockPos mirrorPos = pos.relative(hinge == DoorHingeSide.RIGHT ? dir.getCounterClockWise() : dir.getClockWise());
        // for tall doors, any part other than the lower third is mirrored one block down
        BlockPos target = tall && !"lower".equals(DoorViews.valueName(state, "third")) ? mirrorPos.below() : mirrorPos;
        // A mirror position that cannot be read is refused rather than assumed unlocked.
        if(!DoorViews.readable(level, target)) return true;
        BlockState mirror = level.getBlockState(target);
        // Anything that is not a matching partner (other block, other facing, powered, different
        // open state, same hinge) is treated as uncoupled and allowed.
        if(mirror.getBlock() != state.getBlock() || !mirror.hasProperty(BlockStateProperties.OPEN)
                || mirror.getValue(BlockStateProperties.HORIZONTAL_FACING) != dir
                || DoorViews.bool(mirror, BlockStateProperties.POWERED)
                || mirror.getValue(BlockStateProperties.OPEN) != state.getValue(BlockStateProperties.OPEN)
                || mirror.getValue(BlockStateProperties.DOOR_HINGE) == hinge) return false;
        DoorOperationContext.Scope outer = DoorOperationContext.current(level);
        // Cycling OPEN gives the partner's next state. If the partner is open, that is a closing,
        // which denyCoupledWrite never refuses.
        return denyCoupledWrite(level, target, mirror, mirror.cycle(BlockStateProperties.OPEN), DoorOperationContext.actorOf(outer));
    }

    /** Remote request gate: a request for a position in another level, an unloaded chunk or out of reach is rejected. */
    public static boolean rejectRemoteRequest(@Nullable Level level, @Nullable Player player, @Nullable BlockPos pos)
    {
        // Missing inputs, the client side, or a level without lockables are never grounds for
        // rejection.
        if(level == null || player == null || pos == null || level.isClientSide || !DoorLockService.anyLockables(level)) return false;
        if(player.level() != level || !level.hasChunkAt(pos)) return true;
        // The reach check allows one block of margin beyond the player's normal interaction range.
        if(!player.canInteractWithBlock(pos, 1.0)) return true;
        return false;
    }

    // ------------------------------------------------------------------------------------
    // Verdict machinery
    // ------------------------------------------------------------------------------------

    /**
     * Reservation first, then PASS when no lock covers the plan, then the unsafe-plan check,
     * then authorization against every covering lock. Past those gates a {@code SCOPED}
     * verdict is returned.
     */
    private static Verdict decide(Level level, BlockPos pos, DoorPlan plan, @Nullable Entity actorEntity, String what)
    {
        // A reservation blocks only openings. A closing plan passes this gate even on a reserved
        // door.
        if(plan.opens && DoorOperationContext.reservedAgainstOpening(level, plan.affected))
        {
            DoorCompat.diagnostic("reserved:" + what, "Refused a {} at {} while Locks is closing that door", what, pos.toShortString());
            return Verdict.DENY;
        }
        Map<Integer, Lockable> locks = DoorLockService.locksCovering(level, plan.affected);
        // With no covering lock even an unsafe plan passes. The plan's status only matters once a
        // lock is involved.
        if(locks.isEmpty()) return Verdict.PASS;
        DoorAuthorization.Actor actor = DoorLockService.actor(level, pos, actorEntity);
        if(!plan.ok())
        {
            DoorCompat.diagnostic("unsafe:" + plan.adapter.id(), "Refused a {} on {} at {}: {} (a lock is involved)",
                    what, plan.adapter.id(), pos.toShortString(), plan.status.id);
            return Verdict.DENY;
        }
        List<DoorAuthorization.LockFact> facts = new ArrayList<>(locks.size());
        for(Lockable lkb : locks.values()) facts.add(DoorLockService.fact(lkb));
        DoorAuthorization.Decision decision = DoorAuthorization.decide(
                plan.opens ? DoorAuthorization.Request.OPEN : DoorAuthorization.Request.CLOSE, facts, actor);
        if(!decision.allowed())
        {
            DoorCompat.diagnostic("denied:" + plan.adapter.id() + ":" + what, "Refused a {} on {} at {}: lock record {} is locked",
                    what, plan.adapter.id(), pos.toShortString(), decision.deniedBy());
            return Verdict.DENY;
        }
        // actorEntity may still be null here, as in the redstone and tick paths.
        return new Verdict(Kind.SCOPED, plan, actorEntity, actor.verified());
    }

    /** Denial feedback: swings and rattles the first locked, non-silent covering lock. */
    private static void feedback(Level level, BlockPos pos, DoorPlan plan, Player player)
    {
        if(level.isClientSide) return;
        for(Lockable lkb : DoorLockService.locksCovering(level, plan.affected).values())
        {
            // Unlocked locks and locks with any level of the silent enchantment are skipped. Only
            // the first remaining lock reacts.
            if(!lkb.lock.isLocked() || EnchantmentPolicy.level(LocksEnchantments.SILENT, lkb.stack) != 0) continue;
            lkb.swing(20);
            // A null player sends the rattle to everyone nearby, including the player who was
            // refused.
            level.playSound(null, pos, LocksSoundEvents.LOCK_RATTLE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            return;
        }
    }

    /**
     * Reports success (SUCCESS on the client, CONSUME on the server), so the refused interaction
     * counts as handled and nothing else processes it.
     */
    public static InteractionResult denied(Level level) { return InteractionResult.sidedSuccess(level.isClientSide); }

    public static ItemInteractionResult deniedItem(Level level) { return ItemInteractionResult.sidedSuccess(level.isClientSide); }

    /**
     * Stands in as the adapter of plans built without a real adapter, mainly to give diagnostics
     * an id. It never plans and always reports closed.
     */
    private enum LeafAdapterFallback implements DoorAdapter
    {
        INSTANCE;

        @Override
        public String id() { return "coupled_openable"; }
        @Override
        public String modId() { return "minecraft"; }
        @Override
        public DoorCompat.Support support() { return DoorCompat.Support.OK; }
        @Override
        public boolean usesBinding() { return false; }
        @Override
        public DoorTarget resolve(Level level, BlockPos pos) { return DoorTarget.notApplicable(); }
        @Override
        @Nullable
        public DoorPlan plan(Level level, BlockPos pos, BlockState state, DoorRequest request) { return null; }
        @Override
        public LockStateResult closeAt(Level level, BlockPos pos, @Nullable Entity source) { return LockStateResult.ALREADY_CLOSED; }
        @Override
        public boolean isClosedAt(Level level, BlockPos pos) { return true; }
    }
}
