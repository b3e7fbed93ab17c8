package ralderia.locks.common.service;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.compat.create.CreateVaultLocks;
import ralderia.locks.common.compat.create.VaultResolution;
import ralderia.locks.common.compat.create.VaultTopology;
import ralderia.locks.common.compat.door.DoorBinding;
import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.compat.door.DoorTarget;
import ralderia.locks.common.compat.door.LockStateResult;
import ralderia.locks.common.compat.door.adapter.LeafDoorAdapter;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.container.LockPickingContainer;
import ralderia.locks.common.init.LocksSoundEvents;
import ralderia.locks.common.storage.ChunkLockData;
import ralderia.locks.common.storage.LockableHandler;
import ralderia.locks.common.storage.LocksLevelServices;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.LockOrigin;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LocksUtil;
import ralderia.locks.common.util.Transform;
import ralderia.locks.common.worldgen.LockGenerationPolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Command-facing lock mutations: selecting records at a position or inside a region, relocking,
 * unlocking, changing removability and ensuring that a lock exists on a target.
 */
public final class LockMutationService {
	private LockMutationService() {}

	/** Localized command/service failure carrying its exact Minecraft text component. */
	public static final class MutationException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * As a transient field, message is null after deserialization; getMessage still holds the
		 * plain text.
		 */
		public final transient Component message;
		public MutationException(Component message) { super(message.getString()); this.message = message; }
	}

	/**
	 * For example, "unloaded_chunk" becomes the key locks.command.error.unloaded_chunk.
	 */
	private static MutationException error(String key, Object... args) { return new MutationException(Component.translatable("locks.command.error." + key, args)); }

	/**
	 * Selected records sorted by id, the records extending past a region's boundary, and the
	 * resolved target of a point selection ({@code null} for a region).
	 */
	public record Selection(List<Lockable> records, List<Lockable> boundary, @Nullable Target target) {}
	/**
	 * matched and changed come from the mutation policy; processed is the number of records
	 * handled before returning.
	 */
	public record Result(int matched, int changed, int processed, int sessionsClosed, int viewsClosed) {}

	/**
	 * What a physical lock point resolves to.
	 *
	 * @param kind        protection target kind id, e.g. {@code block}, {@code door} or {@code create_vault}
	 * @param bounds      the area to show and to match records against
	 * @param binding     the door binding of a resolved door target, else {@code null}
	 * @param available   {@code false} when the target could not be resolved because something it needs is unavailable
	 * @param vault       the resolved Create Vault topology for a Vault target, else {@code null}
	 * @param problem     id of the reason the target could not be fully resolved, else {@code null}
	 */
	public record Target(String kind, Cuboid6i bounds, @Nullable DoorBinding binding,
		boolean available, @Nullable VaultTopology vault, @Nullable String problem) {
	}

	private static LockableHandler handler(ServerLevel level) { return LocksLevelServices.get(level); }

	private static String dim(ServerLevel level) { return level.dimension().location().toString(); }

	/**
	 * The already loaded chunk at the given chunk coordinates; never loads one.
	 */
	private static LevelChunk loadedChunk(ServerLevel level, int cx, int cz) throws MutationException {
		LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
		if (chunk == null) throw error("unloaded_chunk", cx, cz, dim(level));
		return chunk;
	}

	/**
	 * The records stored in a loaded chunk, after registering the chunk's storage with the handler.
	 */
	private static Collection<Lockable> reconciledRecords(LockableHandler handler, LevelChunk chunk) {
		ChunkLockData storage = ChunkLockData.getExisting(chunk);
		// A chunk without lock storage contributes no records and is not registered.
		if (storage == null) return List.of();
		// The storage is registered with the handler before its records are read.
		handler.registerChunkStorage(chunk, storage, false);
		return storage.snapshot();
	}

	/**
	 * The handler's loaded instance for a record's id, or the record itself when none is loaded.
	 */
	private static Lockable canonical(LockableHandler handler, Lockable lkb) {
		Int2ObjectMap<Lockable> loaded = handler.getLoaded();
		// Returning the handler's loaded instance matters because picking sessions are matched by
		// identity, so a record read from a chunk snapshot would otherwise miss menus bound to the
		// live object.
		Lockable current = loaded.get(lkb.id);
		return current == null ? lkb : current;
	}

	/**
	 * Rejects empty records, records reaching into unloaded chunks and records whose target blocks
	 * are all air.
	 */
	private static void validate(ServerLevel level, LockableHandler handler, Lockable lkb) throws MutationException {
		// A record with zero or negative volume is rejected before any chunk is inspected.
		if (lkb.bb.volume() <= 0) throw error("invalid_record", lkb.id, describeBounds(lkb.bb));
		List<int[]> missing = new ArrayList<>();
		lkb.bb.getContainedChunks((x, z) -> { if (level.getChunkSource().getChunkNow(x, z) == null) missing.add(new int[] { x, z }); return false; });
		// Only the first unloaded chunk is named in the error.
		if (!missing.isEmpty()) throw error("record_chunk_unloaded", lkb.id, missing.get(0)[0], missing.get(0)[1], dim(level));
		// Reconcile every chunk first, then check that something is left to protect.
		lkb.bb.getContainedChunks((x, z) -> { reconciledRecords(handler, level.getChunkSource().getChunkNow(x, z)); return false; });
		boolean live = false;
		// A bound record is checked through its member positions rather than its whole cuboid.
		if (lkb.binding != null) {
			for (long member : lkb.binding.members()) {
				if (!level.getBlockState(BlockPos.of(member)).isAir()) { live = true; break; }
			}
		} else {
			for (BlockPos pos : lkb.bb.getContainedPos()) if (!level.getBlockState(pos).isAir()) { live = true; break; }
		}
		if (!live) throw error("no_live_target", lkb.id, describeBounds(lkb.bb));
	}

	/**
	 * What a lock point at {@code pos} targets now.
	 */
	public static Target resolveTarget(ServerLevel level, BlockPos pos) {
		Cuboid6i self = new Cuboid6i(pos, pos);
		// Vaults are checked first, then non-vanilla doors, then the strict generic resolver.
		// Vanilla doors fall through to the generic resolver.
		if (CreateVaultLocks.isVault(level.getBlockState(pos))) {
			VaultResolution res = CreateVaultLocks.resolve(level, pos);
			if (res.valid()) return new Target("create_vault", res.topology().bounds(), null, true, res.topology(), null);
			// An unresolved vault still targets its shared volume when one exists.
			Cuboid6i shared = CreateVaultLocks.sharedVolume(level, pos);
			// An unresolved vault is unavailable only for the UNAVAILABLE status. Its problem id
			// is "vault_" followed by the status id.
			return new Target("create_vault", shared == null ? self : shared, null, res.status() != VaultResolution.Status.UNAVAILABLE, null, "vault_" + res.status().id);
		}

		DoorTarget door = DoorLockService.resolveTarget(level, pos);
		if (door.applicable() && door.adapter() != LeafDoorAdapter.VANILLA) {
			if (door.resolved()) return new Target("door", door.bounds(), door.binding(), true, null, null);
			// An unresolved modded door stays available but targets only the clicked block.
			return new Target("door", self, null, true, null, door.outcome().id);
		}

		LockTargetResolver.Resolution res = LockTargetResolver.resolve(level, pos, LockTargetResolver.Mode.STRICT);
		if (res.ok()) return new Target(res.target().kind().id, res.target().bounds(), null, true, null, null);
		if (res.rejection() == LockGenerationPolicy.Rejection.UNAVAILABLE_CHUNK) return new Target("block", self, null, false, null, "unavailable_chunk");
		// Any other rejection still yields an available single-block target, so existing records
		// there can be selected.
		return new Target("block", self, null, true, null, null);
	}

	private static List<Lockable> recordsAt(ServerLevel level, LockableHandler handler, BlockPos pos, Target target) {
		TreeMap<Integer, Lockable> found = new TreeMap<>();
		target.bounds().getContainedChunks((x, z) -> {
			LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
			// Unloaded chunks are skipped silently here. Region selection instead fails on the
			// first unloaded chunk.
			if (chunk == null) return false;
			for (Lockable lkb : reconciledRecords(handler, chunk)) {
				// A record is kept if it covers the clicked block or overlaps the target bounds or
				// binding. putIfAbsent drops repeats of a record that spans several chunks, and
				// the TreeMap keeps the result sorted by id.
				if (lkb.covers(pos) || lkb.overlaps(target.bounds(), target.binding())) found.putIfAbsent(lkb.id, canonical(handler, lkb));
			}
			return false;
		});
		return new ArrayList<>(found.values());
	}

	/**
	 * Every record covering a single block position, sorted by id.
	 */
	public static List<Lockable> recordsCovering(ServerLevel level, BlockPos pos) throws MutationException {
		LockableHandler handler = handler(level);
		Cuboid6i self = new Cuboid6i(pos, pos);
		return recordsAt(level, handler, pos, new Target("block", self, null, true, null, null));
	}

	/**
	 * Every record at a clicked position together with its resolved target; the records are
	 * validated when the selection is meant for a mutation.
	 */
	public static Selection selectAt(ServerLevel level, BlockPos pos, boolean forMutation) throws MutationException {
		if (!level.isInWorldBounds(pos)) throw error("out_of_world", pos.getX(), pos.getY(), pos.getZ());
		LockableHandler handler = handler(level);
		// The returned chunk is discarded; the call only fails when the clicked chunk is not
		// loaded.
		loadedChunk(level, pos.getX() >> 4, pos.getZ() >> 4);
		Target target = resolveTarget(level, pos);
		if (!target.available()) throw error("target_unavailable", pos.getX(), pos.getY(), pos.getZ(), dim(level));
		List<Lockable> records = recordsAt(level, handler, pos, target);
		if (forMutation) {
			// The record budget is checked before any record is validated.
			checkRecordBudget(records.size());
			for (Lockable lkb : records) validate(level, handler, lkb);
		}
		return new Selection(records, List.of(), target);
	}

	/**
	 * Every record whose cuboid overlaps a region. Every chunk of the region must be loaded.
	 * Records extending past the region are also listed as boundary records.
	 */
	public static Selection selectIntersecting(ServerLevel level, LockRegion region, boolean forMutation) throws MutationException {
		BlockPos min = new BlockPos(region.minX, region.minY, region.minZ);
		BlockPos max = new BlockPos(region.maxX, region.maxY, region.maxZ);
		if (!level.isInWorldBounds(min)) throw error("out_of_world", min.getX(), min.getY(), min.getZ());
		if (!level.isInWorldBounds(max)) throw error("out_of_world", max.getX(), max.getY(), max.getZ());
		// Volume and chunk count are checked before any chunk is touched.
		switch (region.checkBudget(LocksServerConfig.MAX_REGION_VOLUME.get(), LocksServerConfig.MAX_REGION_CHUNKS.get())) {
			case VOLUME_EXCEEDED -> throw error("region_too_large", region.volume(), LocksServerConfig.MAX_REGION_VOLUME.get());
			case CHUNKS_EXCEEDED -> throw error("region_too_many_chunks", region.chunkCount(), LocksServerConfig.MAX_REGION_CHUNKS.get());
			default -> {}
		}

		LockableHandler handler = handler(level);
		List<LevelChunk> chunks = new ArrayList<>();
		// Both chunk ranges are inclusive, and the first unloaded chunk aborts the whole
		// selection.
		for (int cx = region.minChunkX(); cx <= region.maxChunkX(); cx++) for (int cz = region.minChunkZ(); cz <= region.maxChunkZ(); cz++) {
			chunks.add(loadedChunk(level, cx, cz));
		}

		Cuboid6i box = region.toCuboid();
		TreeMap<Integer, Lockable> found = new TreeMap<>();
		for (LevelChunk chunk : chunks) for (Lockable lkb : reconciledRecords(handler, chunk)) {
			if (lkb.overlaps(box, null)) found.putIfAbsent(lkb.id, canonical(handler, lkb));
		}
		List<Lockable> records = new ArrayList<>(found.values());
		List<Lockable> boundary = new ArrayList<>();
		// Boundary records are a subset of the records, so they are still mutated. A record is
		// listed here when its cuboid is not wholly inside the region.
		for (Lockable lkb : records) if (!region.contains(lkb.bb)) boundary.add(lkb);
		if (forMutation) {
			checkRecordBudget(records.size());
			for (Lockable lkb : records) validate(level, handler, lkb);
		}
		return new Selection(records, boundary, null);
	}

	private static void checkRecordBudget(int records) throws MutationException {
		int max = LocksServerConfig.MAX_AFFECTED_RECORDS.get();
		// Exactly max records are still allowed.
		if (records > max) throw error("too_many_records", records, max);
	}

	/**
	 * Relock. {@code reroll} generates a fresh key; otherwise the lock keeps its current key.
	 */
	public static Result relock(ServerLevel level, List<Lockable> records, boolean reroll, @Nullable Entity source) throws MutationException {
		LockableHandler handler = handler(level);
		LockMutationPolicy.Operation op = reroll ? LockMutationPolicy.Operation.RELOCK_REROLL : LockMutationPolicy.Operation.RELOCK_KEEP;
		List<LockMutationPolicy.Outcome> outcomes = new ArrayList<>(records.size());
		int sessions = 0, views = 0;
		Lockable firstFailed = null; LockStateResult firstFailure = null; int failures = 0;
		for (Lockable lkb : records) try {
			boolean wasLocked = lkb.lock.isLocked();
			// The revision is bumped before sessions are closed, and this happens even for records
			// that were already locked.
			lkb.revision.bump(); sessions += closePickingSessions(level, lkb);
			// Views are closed only when the record was unlocked before, since a locked record
			// should have no open views to close.
			if (!wasLocked) views += ContainerViewGuard.closeViews(level, lkb.bb);
			if (reroll) lkb.lock.reroll(REROLL_RNG);
			LockStateResult result = LocksUtil.setLocked(level, lkb, true, source);
			// Only a rerolled key is marked changed here.
			if (reroll) handler.markChanged(lkb);
			// Failed closes are collected and reported once every record has been processed.
			if (!result.succeeded()) { if (firstFailed == null) { firstFailed = lkb; firstFailure = result; } failures++; }
			else if (!wasLocked) playAt(level, lkb, LocksSoundEvents.LOCK_CLOSE.get());
			// The third field is 1 only when setLocked reported SUCCESS, not for any other result.
			outcomes.add(new LockMutationPolicy.Outcome(wasLocked, lkb.lock.isLocked(), result == LockStateResult.SUCCESS ? 1 : 0));
		} catch (RuntimeException e) { throw commitFailure(op, outcomes, lkb, e); }
		// This is thrown only after the loop, so records processed before and after a failed close
		// stay relocked. The error carries the failure count, the first failed record and the
		// matched count.
		if (firstFailed != null) throw error("door_close_failed", failures, firstFailed.id, firstFailure.id, LockMutationPolicy.matched(op, outcomes));
		return new Result(LockMutationPolicy.matched(op, outcomes), LockMutationPolicy.changed(op, outcomes), outcomes.size(), sessions, views);
	}

	/** Unlocks every record; records that were already unlocked play no sound. */
	public static Result unlock(ServerLevel level, List<Lockable> records, @Nullable Entity source) throws MutationException {
		List<LockMutationPolicy.Outcome> outcomes = new ArrayList<>(records.size());
		int sessions = 0;
		for (Lockable lkb : records) try {
			boolean wasLocked = lkb.lock.isLocked();
			lkb.revision.bump(); sessions += closePickingSessions(level, lkb);
			// The result of setLocked is not checked here, unlike relock.
			LocksUtil.setLocked(level, lkb, false, source);
			if (wasLocked) playAt(level, lkb, LocksSoundEvents.LOCK_OPEN.get());
			outcomes.add(new LockMutationPolicy.Outcome(wasLocked, lkb.lock.isLocked(), 0));
		} catch (RuntimeException e) { throw commitFailure(LockMutationPolicy.Operation.UNLOCK, outcomes, lkb, e); }
		// Unlock closes no container views, so viewsClosed is always 0.
		return new Result(LockMutationPolicy.matched(LockMutationPolicy.Operation.UNLOCK, outcomes), LockMutationPolicy.changed(LockMutationPolicy.Operation.UNLOCK, outcomes), outcomes.size(), sessions, 0);
	}

	/**
	 * Changes only the stored removable flag. It closes no views and touches no blocks.
	 */
	public static int setRemovable(ServerLevel level, List<Lockable> records, boolean removable) throws MutationException {
		LockableHandler handler = handler(level);
		int changed = 0;
		// Records that already have the requested flag are not marked changed or counted.
		for (Lockable lkb : records) if (lkb.removable != removable) { lkb.removable = removable; handler.markChanged(lkb); changed++; }
		return changed;
	}

	/** Logs the failed record and reports how many records were already changed before it. */
	private static MutationException commitFailure(LockMutationPolicy.Operation op, List<LockMutationPolicy.Outcome> done, Lockable failed, RuntimeException e) {
		Locks.LOGGER.error("Lock {} failed on record {} after {} record(s) were already processed", op, failed.id, done.size(), e);
		// A null exception message becomes the text "null".
		return error("commit_failed", failed.id, LockMutationPolicy.changed(op, done), String.valueOf(e.getMessage()));
	}

	/**
	 * Invalidates every open lock picking menu bound to the given record.
	 */
	public static int closePickingSessions(ServerLevel level, Lockable lkb) {
		int closed = 0;
		// The player list is iterated through a copy.
		for (ServerPlayer player : List.copyOf(level.getServer().getPlayerList().getPlayers())) {
			if (player.containerMenu instanceof LockPickingContainer lpc && lpc.lockable == lkb) { lpc.invalidate(); closed++; }
		}
		return closed;
	}

	private static void playAt(ServerLevel level, Lockable lkb, SoundEvent sound) {
		Vec3 center = lkb.bb.center();
		// A null player means no listener is excluded. The sound plays at the center of the
		// record's cuboid.
		level.playSound(null, center.x, center.y, center.z, sound, SoundSource.BLOCKS, 1f, 1f);
	}

	/** Result of {@code ensure}. Exactly one of {@code relocked} and {@code created} is present. */
	public record EnsureResult(@Nullable Result relocked, @Nullable Lockable created,
		@Nullable String kind, int removableChanged) {
		/**
		 * A created lock counts as 1. Otherwise the count is the matched records of the relock, or
		 * 0 when neither is present.
		 */
		public int count() { return created != null ? 1 : relocked == null ? 0 : relocked.matched(); }
	}

	/**
	 * Relocks the existing locks of the requested item at {@code pos}, or places a new lock on the
	 * resolved target when there is none.
	 */
	public static EnsureResult ensure(ServerLevel level, BlockPos pos, Item lockItem, @Nullable Boolean removable, @Nullable Entity source) throws MutationException {
		// Existing records are budgeted and validated even when a new lock ends up being placed.
		Selection existing = selectAt(level, pos, true);
		String requested = String.valueOf(BuiltInRegistries.ITEM.getKey(lockItem));
		List<String> items = new ArrayList<>(existing.records().size());
		for (Lockable lkb : existing.records()) items.add(String.valueOf(BuiltInRegistries.ITEM.getKey(lkb.stack.getItem())));
		switch (LockMutationPolicy.ensure(items, requested)) {
			case CONFLICT -> {
				// orElseThrow expects that a CONFLICT always leaves at least one record whose item
				// differs from the requested one.
				Lockable other = existing.records().stream().filter(l -> !requested.equals(String.valueOf(BuiltInRegistries.ITEM.getKey(l.stack.getItem())))).findFirst().orElseThrow();
				throw error("ensure_conflict", pos.getX(), pos.getY(), pos.getZ(), other.id, String.valueOf(BuiltInRegistries.ITEM.getKey(other.stack.getItem())), requested);
			}
			case REUSE -> {
				Result relocked = relock(level, existing.records(), false, source);
				// A null removable leaves the existing flags untouched, and only actual flag
				// changes are counted.
				int removableChanged = removable == null ? 0 : setRemovable(level, existing.records(), removable);
				return new EnsureResult(relocked, null, existing.target() == null ? null : existing.target().kind(), removableChanged);
			}
			default -> {}
		}

		// A new lock is removable unless false is passed explicitly.
		boolean removableNew = removable == null || removable;
		Target target = existing.target();
		if (target == null) throw error("unsupported_target", pos.getX(), pos.getY(), pos.getZ());
		// The vault is resolved again because the selection target may be a vault that did not
		// resolve.
		if (target.vault() != null || "create_vault".equals(target.kind())) {
			VaultResolution res = CreateVaultLocks.resolve(level, pos);
			if (!res.valid()) throw error("vault_unresolved", pos.getX(), pos.getY(), pos.getZ(), res.message().getString());
			VaultTopology vault = res.topology();
			Component problem = CreateVaultLocks.placementProblem(level, vault);
			if (problem != null) throw error("vault_refused", pos.getX(), pos.getY(), pos.getZ(), problem.getString());
			ItemStack stack = new ItemStack(lockItem);
			// Vault locks use a fixed north-facing transform and the vault's own volume limit.
			DoorLockService.Placement placed = DoorLockService.placeCuboid(level, vault.bounds(), stack, Transform.fromDirection(Direction.NORTH, Direction.NORTH), source, LockOrigin.COMMAND, CreateVaultLocks.maxLockVolume(), removableNew);
			if (placed.result() != DoorLockService.PlaceResult.PLACED) throw error("add_refused", describeBounds(vault.bounds()));
			// Close any container views open on the newly locked area.
			ContainerViewGuard.closeViews(level, placed.lockable().bb);
			playAt(level, placed.lockable(), LocksSoundEvents.LOCK_CLOSE.get());
			return new EnsureResult(null, placed.lockable(), target.kind(), 0);
		}

		// Modded doors are placed on their resolved door target; an unresolved or refused door fails.
		DoorTarget door = DoorLockService.resolveTarget(level, pos);
		if (door.applicable() && door.adapter() != LeafDoorAdapter.VANILLA) {
			if (!door.resolved()) throw error("door_unresolved", pos.getX(), pos.getY(), pos.getZ(), door.outcome().id);
			ItemStack stack = new ItemStack(lockItem);
			DoorLockService.Placement placed = DoorLockService.placeOnDoor(level, door, stack, door.transform(), source, LockOrigin.COMMAND, removableNew);
			// An empty string stands in when the refusal carries no message.
			if (placed.result() != DoorLockService.PlaceResult.PLACED) throw error("door_refused", pos.getX(), pos.getY(), pos.getZ(), placed.message() == null ? "" : placed.message().getString());
			playAt(level, placed.lockable(), LocksSoundEvents.LOCK_CLOSE.get());
			return new EnsureResult(null, placed.lockable(), "door", 0);
		}

		LockTargetResolver.Resolution res = LockTargetResolver.resolve(level, pos, LockTargetResolver.Mode.STRICT);
		if (!res.ok()) {
			if (res.rejection() == LockGenerationPolicy.Rejection.UNAVAILABLE_CHUNK) throw error("target_chunk_unloaded", pos.getX(), pos.getY(), pos.getZ(), dim(level));
			if (res.rejection() == LockGenerationPolicy.Rejection.UNSUPPORTED_GEOMETRY) throw error("unsupported_geometry", pos.getX(), pos.getY(), pos.getZ());
			throw error("unsupported_target", pos.getX(), pos.getY(), pos.getZ());
		}
		LockTargetResolver.Target vanilla = res.target();
		List<int[]> missing = new ArrayList<>();
		// Every chunk of the target bounds must be loaded before the overlap and lockability
		// checks run. Only the first missing chunk is reported.
		vanilla.bounds().getContainedChunks((x, z) -> { if (level.getChunkSource().getChunkNow(x, z) == null) missing.add(new int[] { x, z }); return false; });
		if (!missing.isEmpty()) throw error("unloaded_chunk", missing.get(0)[0], missing.get(0)[1], dim(level));
		// Refuse placement over any existing lock overlapping the target bounds.
		Lockable overlap = DoorLockService.firstOverlap(level, vanilla.bounds(), null);
		if (overlap != null) throw error("partial_overlap", describeBounds(vanilla.bounds()), overlap.id, describeBounds(overlap.bb));
		for (BlockPos p : vanilla.bounds().getContainedPos()) if (!LocksServerConfig.canLock(level, p)) throw error("not_lockable", p.getX(), p.getY(), p.getZ());
		// The volume cap is checked here and also passed to placeCuboid.
		if (vanilla.bounds().volume() > LocksServerConfig.MAX_LOCKABLE_VOLUME.get()) throw error("too_large", vanilla.bounds().volume(), LocksServerConfig.MAX_LOCKABLE_VOLUME.get());
		DoorLockService.Placement placed = DoorLockService.placeCuboid(level, vanilla.bounds(), new ItemStack(lockItem), vanilla.transform(), source, LockOrigin.COMMAND, LocksServerConfig.MAX_LOCKABLE_VOLUME.get(), removableNew);
		if (placed.result() != DoorLockService.PlaceResult.PLACED) throw error("add_refused", describeBounds(vanilla.bounds()));
		// Views open on the newly locked area are closed only after the placement succeeds.
		ContainerViewGuard.closeViews(level, placed.lockable().bb);
		playAt(level, placed.lockable(), LocksSoundEvents.LOCK_CLOSE.get());
		return new EnsureResult(null, placed.lockable(), vanilla.kind().id, 0);
	}

	/**
	 * Human-readable inclusive bounds. {@link Cuboid6i} stores <i>exclusive</i> upper corners, so
	 * they are printed minus one.
	 */
	public static String describeBounds(Cuboid6i bb) {
		// Example: a block at 5 64 5 stored as 5 64 5 to 6 65 6 prints "5 64 5 .. 5 64 5".
		return bb.x1 + " " + bb.y1 + " " + bb.z1 + " .. " + (bb.x2 - 1) + " " + (bb.y2 - 1) + " " + (bb.z2 - 1);
	}

	/** Randomness for rerolled lock keys. */
	private static final SecureRandom REROLL_RNG = new SecureRandom();
}
