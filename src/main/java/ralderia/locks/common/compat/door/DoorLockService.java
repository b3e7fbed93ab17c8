/*
 * Resolves door targets, places locks on doors or plain cuboids, builds authorization facts, and
 * closes, adopts and refreshes the redstone of lockables, all as static helpers over the level's
 * LockableHandler and the DoorAdapter registry. Query paths go through handler(), which yields
 * null when the level has no handler, so lookups return empty results without creating storage;
 * only placement and geometry updates call LocksLevelServices.get. A placement runs with snapshot
 * capture off, checks for problems, parses the lock, closes the target when the lock is locked,
 * adds the lockable, then clears power and revokes cached handlers. Closing reserves positions in
 * a DoorOperationContext scope while adapters act, and conflict scans stop at the first
 * overlapping lockable in the chunks a cuboid touches.
 */
package ralderia.locks.common.compat.door;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.LootrChestLocks;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.enchantment.EnchantmentPolicy;
import ralderia.locks.common.init.LocksEnchantments;
import ralderia.locks.common.item.LockItem;
import ralderia.locks.common.storage.LockableHandler;
import ralderia.locks.common.storage.LocksLevelServices;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Lock;
import ralderia.locks.common.util.LockOrigin;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LocksUtil;
import ralderia.locks.common.util.Transform;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Orchestrates Door-aware lock behaviour above {@link DoorAdapter}s. */
public final class DoorLockService {
	/**
	 * Static helpers only; no instances are made.
	 */
	private DoorLockService() {}

	@Nullable
	private static LockableHandler handler(Level level) {
		// Never create a LockableHandler from a query/preview path; absence is an empty result.
		return LocksLevelServices.getExisting(level);
	}

	/**
	 * True only when a handler exists and holds at least one loaded lockable; locksForInteraction
	 * uses it as a cheap exit before door resolution.
	 */
	public static boolean anyLockables(Level level) {
		LockableHandler handler = handler(level);
		return handler != null && !handler.getLoaded().isEmpty();
	}

	/**
	 * Reads the chunk's lockable map for pos and keeps only entries whose covers(pos) is true,
	 * since a chunk map also holds lockables that merely touch that chunk. Returns an immutable
	 * empty list when there is nothing, otherwise a fresh mutable list.
	 */
	public static List<Lockable> locksAt(Level level, BlockPos pos) {
		LockableHandler handler = handler(level);
		if(handler == null) {
			return List.of();
		}
		// A null or empty map means no lockable is indexed in this chunk.
		Int2ObjectMap<Lockable> chunk = handler.getInChunk(pos);
		if(chunk == null || chunk.isEmpty()) {
			return List.of();
		}
		List<Lockable> out = new ArrayList<>(2);
		for(Lockable lkb : chunk.values()) {
			if(lkb.covers(pos)) {
				out.add(lkb);
			}
		}
		return out;
	}

	/**
	 * Result is keyed by lockable id in first-match order, so a lockable covering several of the
	 * positions appears once. Chunk maps are cached per chunk key and chunks with no map are
	 * remembered, so the handler is asked at most once per chunk; for positions (0,64,0),
	 * (15,64,15) and (16,64,0) it is queried for chunk (0,0) and chunk (1,0) only.
	 */
	public static Map<Integer, Lockable> locksCovering(Level level, LongSet positions) {
		Map<Integer, Lockable> out = new LinkedHashMap<>();
		LockableHandler handler = handler(level);
		if(handler == null || positions.isEmpty()) {
			return out;
		}
		Long2ObjectOpenHashMap<Int2ObjectMap<Lockable>> chunks = new Long2ObjectOpenHashMap<>();
		LongOpenHashSet missing = new LongOpenHashSet();
		for(LongIterator positionIterator = positions.iterator(); positionIterator.hasNext();) {
			long packed = positionIterator.next();
			BlockPos pos = BlockPos.of(packed);
			// The arithmetic shift floors negative coordinates, so x = -1 falls in chunk -1, not
			// chunk 0.
			long key = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
			if(missing.contains(key)) {
				continue;
			}
			Int2ObjectMap<Lockable> chunk = chunks.get(key);
			if(chunk == null) {
				chunk = handler.getInChunk(pos);
				if(chunk == null || chunk.isEmpty()) {
					missing.add(key);
					continue;
				}
				chunks.put(key, chunk);
			}
			for(Lockable lkb : chunk.values()) {
				if(lkb.covers(pos)) {
					out.putIfAbsent(lkb.id, lkb);
				}
			}
		}
		return out;
	}

	/** Locks relevant to an interaction; locks on the other affected door members are included. */
	public static List<Lockable> locksForInteraction(Level level, BlockPos pos, @Nullable Player player, ItemStack held) {
		// Starts with the locks on pos itself, so plain blocks still report their locks; other
		// door members are added only when a binding adapter can plan the use.
		List<Lockable> out = new ArrayList<>(locksAt(level, pos));
		if(!anyLockables(level) || !DoorViews.readable(level, pos)) {
			return out;
		}
		BlockState state = level.getBlockState(pos);
		DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);
		if(adapter == null || !adapter.usesBinding()) {
			return out;
		}
		// Without a player no plan is made, and the result stays limited to the locks at pos;
		// plan.affected holds the packed positions the use would touch.
		DoorPlan plan = player == null ? null : adapter.plan(level, pos, state, DoorRequest.use(player, held));
		if(plan == null) {
			return out;
		}
		for(Lockable lkb : locksCovering(level, plan.affected).values()) {
			// Lockables already found at pos are not added twice.
			if(!out.contains(lkb)) {
				out.add(lkb);
			}
		}
		return out;
	}

	// ----- authorization boundary ---------------------------------------

	public static DoorAuthorization.LockFact fact(Lockable lkb) {
		// The owner is reported only when the lock stack has the AWARENESS enchantment at level 1
		// or more; otherwise the fact carries a null owner.
		UUID owner = EnchantmentPolicy.level(LocksEnchantments.AWARENESS, lkb.stack) > 0 ? LockItem.getOwner(lkb.stack) : null;
		return new DoorAuthorization.LockFact(lkb.id, lkb.lock.isLocked(), owner);
	}

	public static DoorAuthorization.Actor actor(Level level, BlockPos pos, @Nullable Entity entity) {
		// Non-players, spectators and players standing in another level are all treated as
		// automation rather than a verified player.
		if(!(entity instanceof Player player) || player.isSpectator() || player.level() != level) {
			return DoorAuthorization.Actor.AUTOMATION;
		}
		if(!DoorViews.readable(level, pos)) {
			return DoorAuthorization.Actor.AUTOMATION;
		}
		// The player must be able to reach pos with a 2.0 block allowance; farther use is treated
		// as automation.
		if(!player.canInteractWithBlock(pos, 2.0D)) {
			return DoorAuthorization.Actor.AUTOMATION;
		}
		return DoorAuthorization.Actor.verifiedPlayer(player.getUUID());
	}

	public static DoorAuthorization.Decision authorize(Level level, DoorPlan plan,
			DoorAuthorization.Actor actor, DoorAuthorization.Request request) {
		// One fact per distinct lockable covering any affected position; with no handler the list
		// is empty and the decision is left wholly to DoorAuthorization.decide.
		List<DoorAuthorization.LockFact> facts = new ArrayList<>();
		for(Lockable lkb : locksCovering(level, plan.affected).values()) {
			facts.add(fact(lkb));
		}
		return DoorAuthorization.decide(request, facts, actor);
	}

	// ----- resolution / protection --------------------------------------

	public static DoorTarget resolveTarget(Level level, BlockPos pos) {
		// Unreadable positions and blocks without an adapter are not applicable; an adapter whose
		// support check fails yields UNSUPPORTED_VERSION before resolve is ever called.
		if(!DoorViews.readable(level, pos)) {
			return DoorTarget.notApplicable();
		}
		BlockState state = level.getBlockState(pos);
		DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);
		if(adapter == null) {
			return DoorTarget.notApplicable();
		}
		if(!adapter.support().supported()) {
			return DoorTarget.fail(adapter, DoorOutcome.UNSUPPORTED_VERSION);
		}
		return adapter.resolve(level, pos);
	}

	/**
	 * Why a lockable may not be placed on or adopted into this target, or null if it may.
	 */
	@Nullable
	public static Component placementProblem(Level level, DoorTarget target) {
		// Checks run in order and the first failure is returned, so an unresolved target reports
		// its own outcome key before any size or chunk check.
		if(!target.resolved()) {
			return Component.translatable(target.outcome().messageKey());
		}
		if(target.adapter() != null && !target.adapter().discoveryEnabled()) {
			return Component.translatable("locks.status.door.disabled");
		}
		// The volume limit applies only to unbound targets; a bound door is limited by member
		// count instead.
		if(target.binding() == null && target.bounds().volume() > LocksServerConfig.MAX_LOCKABLE_VOLUME.get()) {
			return Component.translatable("locks.status.door.too_large");
		}
		// A bound door must stay within the configured member limit.
		if(target.binding() != null && target.binding().memberCount() > DoorCompat.limits().maxMembers()) {
			return Component.translatable("locks.status.door.too_large");
		}
		// Every member must be readable and lockable under the server config.
		for(long packed : target.members()) {
			BlockPos p = BlockPos.of(packed);
			if(!DoorViews.readable(level, p)) {
				return Component.translatable("locks.status.door.unloaded");
			}
			if(!LocksServerConfig.canLock(level, p)) {
				return Component.translatable("locks.status.door.not_lockable");
			}
		}
		// Every chunk the bounds touch must be loaded.
		boolean[] unloaded = { false };
		// The callback always returns false, so every touched chunk is visited; getChunkNow does
		// not load a chunk, and null means it is not loaded.
		target.bounds().getContainedChunks((x, z) -> {
			if(level.getChunkSource().getChunkNow(x, z) == null) {
				unloaded[0] = true;
			}
			return false;
		});
		if(unloaded[0]) {
			return Component.translatable("locks.status.door.unloaded");
		}
		// The overlap scan runs last, after all cheaper checks have passed.
		if(firstOverlap(level, target.bounds(), target.binding()) != null) {
			return Component.translatable("locks.status.door.conflict");
		}
		return null;
	}

	/** Conflict scan without allocating a collection. */
	@Nullable
	public static Lockable firstOverlap(Level level, Cuboid6i bounds, @Nullable DoorBinding binding) {
		// Returns the first lockable in any touched chunk that overlaps the bounds, using the
		// binding for the overlap test; the callback returns true to stop the chunk walk once one
		// is found.
		LockableHandler handler = handler(level);
		if(handler == null) {
			return null;
		}
		Lockable[] found = { null };
		bounds.getContainedChunks((x, z) -> {
			// The probe is the chunk's corner at y 0, used to select that chunk's map; chunk
			// (2,-1) probes (32,0,-16).
			BlockPos probe = new BlockPos(x << 4, 0, z << 4);
			Int2ObjectMap<Lockable> chunk = handler.getInChunk(probe);
			if(chunk == null) {
				return false;
			}
			for(Lockable lkb : chunk.values()) {
				if(lkb.overlaps(bounds, binding)) {
					found[0] = lkb;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	// ----- placement -----------------------------------------------------

	public enum PlaceResult { PLACED, REFUSED }

	/**
	 * message is null for a placed cuboid and for cuboid refusals caused by overlap, volume or a
	 * failed add.
	 */
	public record Placement(PlaceResult result, @Nullable Lockable lockable, @Nullable Component message) {}

	/** A lock placed on a resolved Door, removable by default. */
	public static Placement placeOnDoor(Level level, DoorTarget target, ItemStack lockStack,
			Transform transform, @Nullable Entity placer, LockOrigin origin) {
		// Defaults to a removable lock.
		return placeOnDoor(level, target, lockStack, transform, placer, origin, true);
	}

	public static Placement placeOnDoor(Level level, DoorTarget target, ItemStack lockStack,
			Transform transform, @Nullable Entity placer, LockOrigin origin, boolean removable) {
		return withoutSnapshotCapture(level, () ->
			placeOnDoorNow(level, target, lockStack, transform, placer, origin, removable));
	}

	/**
	 * Runs the action with block snapshot capture disabled, restoring the previous setting afterwards.
	 */
	private static <T> T withoutSnapshotCapture(Level level, Supplier<T> action) {
		// The previous flag is saved and restored in finally, so it comes back even if the action
		// throws; block changes made while placing, such as closing a door, happen with capture
		// off.
		final boolean capturing = level.captureBlockSnapshots;
		level.captureBlockSnapshots = false;
		try {
			return action.get();
		} finally {
			level.captureBlockSnapshots = capturing;
		}
	}

	private static Placement placeOnDoorNow(Level level, DoorTarget target, ItemStack lockStack,
			Transform transform, @Nullable Entity placer, LockOrigin origin, boolean removable) {
		// Problems are checked before the stack is parsed, so an invalid target is refused without
		// touching the lock.
		Component problem = placementProblem(level, target);
		if(problem != null) {
			return new Placement(PlaceResult.REFUSED, null, problem);
		}
		Lock lock = lockFor(lockStack);
		if(lock == null) {
			return new Placement(PlaceResult.REFUSED, null, Component.translatable("locks.status.malformed_lock"));
		}
		// Only a locked lock closes the target first; a failed close refuses placement with that
		// close result's message key.
		if(lock.isLocked()) {
			LockStateResult closed = closeTarget(level, target, placer);
			if(!closed.succeeded()) {
				return new Placement(PlaceResult.REFUSED, null, Component.translatable(closed.messageKey()));
			}
		}
		// Unlike the query paths, this call may create the level's handler.
		LockableHandler handler = LocksLevelServices.get(level);
		Lockable lockable = new Lockable(target.bounds(), target.binding(), lock, transform, lockStack, level, origin);
		lockable.removable = removable;
		// A refused add is reported as a conflict.
		if(!handler.add(lockable)) {
			return new Placement(PlaceResult.REFUSED, null, Component.translatable("locks.status.door.conflict"));
		}
		// For a locked lock, power is cleared and cached handlers are revoked only after the
		// lockable is stored.
		if(lock.isLocked()) {
			clearPowered(level, lockable);
			LocksUtil.revokeCachedHandlers(level, lockable);
		}
		// Bound targets report that the whole door was locked; unbound ones carry no message.
		return new Placement(PlaceResult.PLACED, lockable,
			target.binding() != null ? Component.translatable("locks.status.door.whole_door") : null);
	}

	/** A removable plain cuboid lock limited to the configured maximum volume. */
	public static Placement placeCuboid(Level level, Cuboid6i bounds, ItemStack lockStack,
			Transform transform, @Nullable Entity placer, LockOrigin origin) {
		// Uses the configured maximum lockable volume and makes the lock removable.
		return placeCuboid(level, bounds, lockStack, transform, placer, origin,
			LocksServerConfig.MAX_LOCKABLE_VOLUME.get(), true);
	}

	public static Placement placeCuboid(Level level, Cuboid6i bounds, ItemStack lockStack,
			Transform transform, @Nullable Entity placer, LockOrigin origin, int maxVolume, boolean removable) {
		return withoutSnapshotCapture(level, () ->
			placeCuboidNow(level, bounds, lockStack, transform, placer, origin, maxVolume, removable));
	}

	@Nullable
	private static Lock lockFor(ItemStack lockStack) {
		try {
			return Lock.from(lockStack);
		} catch(IllegalStateException e) {
			return null;
		}
	}

	private static Placement placeCuboidNow(Level level, Cuboid6i bounds, ItemStack lockStack,
			Transform transform, @Nullable Entity placer, LockOrigin origin, int maxVolume, boolean removable) {
		// Overlapping locks are refused; a plain lock may still contain a Door.
		if(firstOverlap(level, bounds, null) != null) {
			// Overlap is tested with a null binding, and overlap and oversize refusals both carry
			// no message.
			return new Placement(PlaceResult.REFUSED, null, null);
		}
		if(bounds.volume() > maxVolume) {
			return new Placement(PlaceResult.REFUSED, null, null);
		}
		Lock lock = lockFor(lockStack);
		if(lock == null) {
			return new Placement(PlaceResult.REFUSED, null, Component.translatable("locks.status.malformed_lock"));
		}
		if(lock.isLocked()) {
			// As with doors, a failed close refuses placement before anything is stored.
			LockStateResult closed = closeCuboid(level, bounds, placer);
			if(!closed.succeeded()) {
				return new Placement(PlaceResult.REFUSED, null, Component.translatable(closed.messageKey()));
			}
		}
		// As on a door, the handler is created only after every refusal check has passed.
		LockableHandler handler = LocksLevelServices.get(level);
		Lockable lockable = new Lockable(bounds, null, lock, transform, lockStack, level, origin);
		lockable.removable = removable;
		// The handler enforces the same maxVolume on add.
		if(!handler.add(lockable, maxVolume)) {
			return new Placement(PlaceResult.REFUSED, null, null);
		}
		if(lock.isLocked()) {
			clearPowered(level, lockable);
			LocksUtil.revokeCachedHandlers(level, lockable);
		}
		// A lock over two chests, one of them a Lootr chest, is split on the next tick.
		if(level instanceof ServerLevel server) {
			// Only the bounds' minimum corner is passed for the Lootr split request, and only on a
			// server level.
			LootrChestLocks.request(server, new BlockPos(bounds.x1, bounds.y1, bounds.z1));
		}
		return new Placement(PlaceResult.PLACED, lockable, null);
	}

	// ----- closing / lock state / redstone -------------------------------

	private static LockStateResult closeTarget(Level level, DoorTarget target, @Nullable Entity source) {
		// Bound targets close through their adapter; anything else closes block by block over the
		// bounds.
		if(target.binding() != null) {
			return closeBinding(level, target.binding(), source);
		}
		return closeCuboid(level, target.bounds(), source);
	}

	/** Set a lock's locked state, performing safe mutations (close, clear, redstone, revoke). */
	public static LockStateResult trySetLocked(Level level, Lockable lockable, boolean locked, @Nullable Entity source) {
		// Unlocking always succeeds, and redstone is refreshed only if the lock was locked before.
		// Locking closes first and leaves the lock state unchanged if closing fails; power is
		// cleared before the flag is set, and the close result, for example ALREADY_CLOSED, is
		// returned rather than SUCCESS.
		boolean wasLocked = lockable.lock.isLocked();
		if(!locked) {
			lockable.lock.setLocked(false);
			if(wasLocked) {
				refreshRedstone(level, lockable);
			}
			return LockStateResult.SUCCESS;
		}
		LockStateResult closed = closeForLock(level, lockable, source);
		if(!closed.succeeded()) {
			return closed;
		}
		clearPowered(level, lockable);
		lockable.lock.setLocked(true);
		// Cached handlers are only revoked on an unlocked -> locked transition.
		if(!wasLocked) {
			LocksUtil.revokeCachedHandlers(level, lockable);
		}
		return closed;
	}

	/** Closes whatever a lock covers, adopting or growing its door binding where possible. */
	public static LockStateResult closeForLock(Level level, Lockable lockable, @Nullable Entity source) {
		// Client levels make no changes and report success.
		if(level.isClientSide) {
			return LockStateResult.SUCCESS;
		}
		DoorBinding binding = lockable.binding;
		// An unbound lock is first offered adoption; if that fails, it closes as a plain cuboid.
		if(binding == null && tryAdopt(level, lockable)) {
			binding = lockable.binding;
		}
		if(binding == null) {
			return closeCuboid(level, lockable.bb, source);
		}
		DoorAdapter adapter = DoorAdapterRegistry.forProvider(binding.provider);
		if(adapter == null || !adapter.support().supported()) {
			return LockStateResult.UNSUPPORTED;
		}
		// The adapter may grow the binding; the grown geometry is stored only when no other lock
		// overlaps it and the handler accepts the update, otherwise the old binding is closed.
		DoorBinding grown = adapter.expand(level, binding);
		// The identity and geometry checks skip storing a binding whose shape did not change.
		if(grown != binding && !grown.sameGeometry(binding)) {
			Lockable overlap = firstOverlapExcept(level, grown.bounds(), grown, lockable.id);
			if(overlap == null && LocksLevelServices.get(level).updateGeometry(lockable, grown)) {
				binding = grown;
			}
		}
		return closeBinding(level, binding, source);
	}

	/**
	 * Adopt a plain cuboid lock into the binding of the Door it contains. Refused when the
	 * cuboid holds non-air blocks outside the door, another lock covers the door's members,
	 * or the door's bounds overlap another lock. The geometry change is stored through the
	 * handler.
	 */
	public static boolean tryAdopt(Level level, Lockable lockable) {
		// Refused on the client, for locks already bound, and above 4096 cells; a 16x16x16 cuboid
		// is 4096 and may adopt, while 16x16x17 may not.
		if(level.isClientSide || lockable.binding != null || lockable.bb.volume() > 4096) {
			return false;
		}
		DoorTarget target = null;
		for(BlockPos pos : lockable.bb.getContainedPos()) {
			// An unloaded cell reached before the first door block aborts adoption.
			if(!level.hasChunkAt(pos)) {
				return false; // only loaded chunks are inspected
			}
			DoorAdapter adapter = DoorAdapterRegistry.adapterFor(level.getBlockState(pos));
			// The first binding adapter block in iteration order picks the door; later ones are
			// not looked at.
			if(adapter != null && adapter.usesBinding()) {
				target = resolveTarget(level, pos.immutable());
				break;
			}
		}
		if(target == null || !target.resolved() || target.binding() == null) {
			return false;
		}
		DoorBinding binding = target.binding();
		// Every non-air cell of the cuboid must belong to the door.
		for(BlockPos pos : lockable.bb.getContainedPos()) {
			// Air cells are allowed; any other cell that is not a member of the door refuses
			// adoption.
			if(level.getBlockState(pos).isAir() || binding.isMember(pos)) {
				continue;
			}
			return false;
		}
		// No other lock may cover the door's members.
		for(Lockable other : locksCovering(level, new LongOpenHashSet(binding.members())).values()) {
			// The lock being adopted may cover members itself and is skipped by id.
			if(other.id != lockable.id) {
				return false;
			}
		}
		// Nor may the door's bounds overlap another lock.
		if(firstOverlapExcept(level, binding.bounds(), binding, lockable.id) != null) {
			return false;
		}
		// If the handler refuses the new geometry, the lock stays unbound and adoption fails.
		if(!LocksLevelServices.get(level).updateGeometry(lockable, binding)) {
			return false;
		}
		// The diagnostic is keyed by lock id.
		DoorCompat.diagnostic("adopted:" + lockable.id, "Adopted plain lock {} into a binding for the {} at {}",
			lockable.id, binding.provider, binding.anchorPos().toShortString());
		return true;
	}

	/**
	 * Member positions and the column footprint stay reserved for the whole adapter close;
	 * try-with-resources releases the scope even if closeBound throws.
	 */
	private static LockStateResult closeBinding(Level level, DoorBinding binding, @Nullable Entity source) {
		DoorAdapter adapter = DoorAdapterRegistry.forProvider(binding.provider);
		if(adapter == null || !adapter.support().supported()) {
			return LockStateResult.UNSUPPORTED;
		}
		LongSet reserved = new LongOpenHashSet(binding.members());
		try(DoorOperationContext.Scope scope = DoorOperationContext.reserve(level, source, reserved, footprint(binding))) {
			return adapter.closeBound(level, binding, source);
		}
	}

	/** Close every open adapter-handled block in the cuboid. */
	public static LockStateResult closeCuboid(Level level, Cuboid6i bb, @Nullable Entity source) {
		// Returns ALREADY_CLOSED when nothing was open, SUCCESS once at least one block closed, or
		// the first failure or UNSUPPORTED straight away, leaving blocks closed earlier in the
		// loop as they are.
		if(level.isClientSide) {
			return LockStateResult.SUCCESS;
		}
		LockStateResult result = LockStateResult.ALREADY_CLOSED;
		// Every cell is reserved up front, before any adapter acts, with no column footprint.
		LongOpenHashSet reserved = new LongOpenHashSet();
		for(BlockPos pos : bb.getContainedPos()) {
			reserved.add(pos.asLong());
		}
		try(DoorOperationContext.Scope scope = DoorOperationContext.reserve(level, source, reserved, null)) {
			for(BlockPos pos : bb.getContainedPos()) {
				// Unlike tryAdopt, unloaded cells are skipped rather than aborting.
				if(!level.hasChunkAt(pos)) {
					continue;
				}
				BlockPos at = pos.immutable();
				DoorAdapter adapter = DoorAdapterRegistry.adapterFor(level.getBlockState(at));
				if(adapter == null || adapter.isClosedAt(level, at)) {
					continue;
				}
				// Support is checked only for blocks that are actually open.
				if(!adapter.support().supported()) {
					return LockStateResult.UNSUPPORTED;
				}
				LockStateResult closed = adapter.closeAt(level, at, source);
				if(!closed.succeeded()) {
					return closed;
				}
				result = LockStateResult.SUCCESS;
			}
			return result;
		}
	}

	/**
	 * A bound lock hands the whole binding to its adapter, with no support check; an unbound lock
	 * clears each loaded cell that has an adapter.
	 */
	public static void clearPowered(Level level, Lockable lockable) {
		if(level.isClientSide) {
			return;
		}
		DoorBinding binding = lockable.binding;
		if(binding != null) {
			DoorAdapter adapter = DoorAdapterRegistry.forProvider(binding.provider);
			if(adapter != null) {
				adapter.clearPoweredBound(level, binding);
			}
			return;
		}
		for(BlockPos pos : lockable.bb.getContainedPos()) {
			if(!level.hasChunkAt(pos)) {
				continue;
			}
			DoorAdapter adapter = DoorAdapterRegistry.adapterFor(level.getBlockState(pos));
			if(adapter != null) {
				adapter.clearPoweredAt(level, pos.immutable());
			}
		}
	}

	/** Refresh redstone; door-bound locks defer to their adapter. */
	public static void refreshRedstone(Level level, Lockable lockable) {
		// Client levels are left alone; a bound lock with no registered adapter is skipped without
		// falling back to the cuboid refresh.
		if(level.isClientSide) {
			return;
		}
		DoorBinding binding = lockable.binding;
		if(binding != null) {
			DoorAdapter adapter = DoorAdapterRegistry.forProvider(binding.provider);
			if(adapter != null) {
				adapter.refreshRedstoneBound(level, binding);
			}
			return;
		}
		LocksUtil.refreshRedstone(level, lockable.bb);
	}

	// ----- internal conflict scan ----------------------------------------

	@Nullable
	private static Lockable firstOverlapExcept(Level level, Cuboid6i bounds, DoorBinding binding, int except) {
		// Same scan as firstOverlap but ignores the lockable with id except, so a lock's own entry
		// never blocks its adoption or growth.
		LockableHandler handler = handler(level);
		if(handler == null) {
			return null;
		}
		Lockable[] found = { null };
		bounds.getContainedChunks((x, z) -> {
			Int2ObjectMap<Lockable> chunk = handler.getInChunk(new BlockPos(x << 4, 0, z << 4));
			if(chunk == null) {
				return false;
			}
			for(Lockable lkb : chunk.values()) {
				if(lkb.id != except && lkb.overlaps(bounds, binding)) {
					found[0] = lkb;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The bounded reconciliation envelope for a Door geometry. */
	public static DoorOperationContext.ColumnFootprint footprint(DoorBinding binding) {
		// Columns come from the x and z of each control position; the vertical range runs from the
		// lowest control minus maxSpan up to the highest control, so controls at y 64 and 65 with
		// a maxSpan of 3 give 61 to 65.
		LongOpenHashSet columns = new LongOpenHashSet();
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		for(long packed : binding.controls()) {
			BlockPos p = BlockPos.of(packed);
			columns.add(DoorOperationContext.ColumnFootprint.columnKey(p.getX(), p.getZ()));
			minY = Math.min(minY, p.getY());
			maxY = Math.max(maxY, p.getY());
		}
		return new DoorOperationContext.ColumnFootprint(columns,
			minY - DoorCompat.limits().maxSpan(), maxY);
	}

	/** Whether the block above this support is a door resting on it that is locked against the player. */
	public static boolean isProtectedSupport(Level level, BlockPos support, @Nullable Player player) {
		// Only the block directly above the support is examined, and only when the adapter says it
		// depends on that support.
		BlockPos above = support.above();
		if(!DoorViews.readable(level, above)) {
			return false;
		}
		BlockState state = level.getBlockState(above);
		DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);
		if(adapter == null || !adapter.dependsOnSupport(level, above, state)) {
			return false;
		}
		for(Lockable lkb : locksAt(level, above)) {
			// With a null player, any locked lock protects the support; otherwise a player who
			// owns an awareness-enchanted lock is not blocked by it.
			if(lkb.lock.isLocked() && (player == null || !LocksUtil.ownsAwareness(lkb, player))) {
				return true;
			}
		}
		return false;
	}
}
