package ralderia.locks.common.compat;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralderia.locks.Locks;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.service.LockTargetResolver;
import ralderia.locks.common.storage.ChunkLockData;
import ralderia.locks.common.storage.LockableHandler;
import ralderia.locks.common.storage.LocksLevelServices;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Lockable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/**
 * Lootr interop. A lock drawn over two separate chests, at least one of them a Lootr chest, is split into one lock
 * per chest. Split checks are queued per dimension and handled on the next server tick, re-checking only the current
 * block states.
 */
public final class LootrChestLocks
{
	private static final String LOOTR = "lootr";

	private LootrChestLocks() {}

	/** positions to re-check on the next tick, per dimension (packed) */
	private static final Map<ResourceKey<Level>, LongSet> PENDING = new HashMap<>();

	/**
	 * Cached mod check: null means not yet checked, and clear() resets it so the next call asks
	 * ModList again.
	 */
	private static volatile Boolean lootrLoaded;

	private static boolean lootrLoaded()
	{
		Boolean loaded = lootrLoaded;
		if(loaded == null)
		{
			// If ModList is not available yet, false is cached and stays until clear() runs.
			lootrLoaded = loaded = ModList.get() != null && ModList.get().isLoaded(LOOTR);
		}
		return loaded;
	}

	public static boolean isLootrChest(BlockState state)
	{
		return state.hasProperty(ChestBlock.TYPE) && state.hasProperty(ChestBlock.FACING) && LockTargetResolver.isLootrTarget(state);
	}

	/** queues a split check for the locks covering {@code pos} on the next tick */
	public static void request(ServerLevel level, BlockPos pos)
	{
		// The set drops repeated positions, so several requests for one block in a tick lead to
		// one check.
		PENDING.computeIfAbsent(level.dimension(), d -> new LongLinkedOpenHashSet()).add(pos.asLong());
	}

	/**
	 * Queues every unbound two-block lock in the chunk for a split check on the next tick. Does nothing when Lootr
	 * is not loaded.
	 */
	public static void requestChunk(ServerLevel level, ChunkLockData storage)
	{
		if(!lootrLoaded())
		{
			return;
		}
		for(Lockable lkb : storage.snapshot())
		{
			if(lkb.binding != null)
			{
				continue;
			}
			// Only the first position is queued, because tick() picks up every unbound lock
			// covering that block.
			BlockPos[] pair = LootrChestSplit.pair(lkb.bb);
			if(pair != null)
			{
				request(level, pair[0]);
			}
		}
	}

	public static void tick(MinecraftServer server)
	{
		if(PENDING.isEmpty())
		{
			return;
		}
		// snapshot and clear, so requests made while processing wait for the next tick
		Map<ResourceKey<Level>, LongSet> batch = new HashMap<>(PENDING);
		PENDING.clear();
		for(Map.Entry<ResourceKey<Level>, LongSet> entry : batch.entrySet())
		{
			ServerLevel level = server.getLevel(entry.getKey());
			if(level == null)
			{
				continue;
			}
			LockableHandler handler = LocksLevelServices.getExisting(level);
			if(handler == null)
			{
				continue;
			}
			for(LongIterator it = entry.getValue().iterator(); it.hasNext(); )
			{
				BlockPos pos = BlockPos.of(it.nextLong());
				Int2ObjectMap<Lockable> inChunk = handler.getInChunk(pos);
				if(inChunk == null || inChunk.isEmpty())
				{
					continue;
				}
				// Candidates are gathered first, because trySplit removes and adds locks in the
				// handler while this loop would still be reading the chunk's locks.
				List<Lockable> candidates = new ArrayList<>();
				for(Lockable lkb : inChunk.values())
				{
					if(lkb.binding == null && lkb.covers(pos))
					{
						candidates.add(lkb);
					}
				}
				for(Lockable lkb : candidates)
				{
					try
					{
						trySplit(level, handler, lkb);
					}
					catch(RuntimeException e)
					{
						// a failed split is logged instead of propagated
						Locks.LOGGER.error("Splitting lock {} over two Lootr chests failed; keeping it unchanged", lkb.id, e);
					}
				}
			}
		}
	}

	public static void clear()
	{
		PENDING.clear();
		// Forget the cached result so a later server start checks the mod list again.
		lootrLoaded = null;
	}

	private static void trySplit(ServerLevel level, LockableHandler handler, Lockable lkb)
	{
		// skip locks no longer loaded under this id
		if(handler.getLoaded().get(lkb.id) != lkb)
		{
			return;
		}
		BlockPos[] pair = LootrChestSplit.pair(lkb.bb);
		// Both blocks must be in loaded chunks; otherwise the lock is left alone until a later
		// request.
		if(pair == null || !level.hasChunkAt(pair[0]) || !level.hasChunkAt(pair[1]))
		{
			return;
		}
		BlockState firstState = level.getBlockState(pair[0]);
		BlockState secondState = level.getBlockState(pair[1]);
		if(!LootrChestSplit.shouldSplit(half(firstState), half(secondState), firstState.is(secondState.getBlock())))
		{
			return;
		}

		// Another record claiming either block would refuse a copy and then the restore as well, losing the original.
		for(BlockPos p : pair)
		{
			for(Lockable other : handler.getInChunk(p).values())
			{
				if(other != lkb && other.covers(p))
				{
					return;
				}
			}
		}

		// Picking sessions on the original are closed before it is replaced by the two copies.
		LockMutationService.closePickingSessions(level, lkb);
		// Each copy gets its own copy of the lock and the stack and no binding, so the two new
		// locks share no mutable state.
		Lockable first = copyAt(level, lkb, pair[0]);
		Lockable second = copyAt(level, lkb, pair[1]);
		// If the original is already gone, nothing is added.
		if(!handler.remove(lkb.id))
		{
			return;
		}
		if(handler.add(first))
		{
			if(handler.add(second))
			{
				Locks.LOGGER.info("Lock {} covered two separate Lootr chests at {} and {}; each now has its own lock ({} and {})",
						lkb.id, pair[0].toShortString(), pair[1].toShortString(), first.id, second.id);
				return;
			}
			// Undo the first half before the original is restored, so the restore does not collide
			// with it.
			handler.remove(first.id);
		}
		// some other lock already claimed part of these blocks: keep the original lock so nothing becomes fully unlocked
		if(!handler.add(lkb))
		{
			Locks.LOGGER.error("Lock {} at {} could not be split or restored; its blocks are already covered by another lock", lkb.id, pair[0].toShortString());
		}
	}

	private static LootrChestSplit.Half half(BlockState state)
	{
		boolean chest = state.hasProperty(ChestBlock.TYPE) && state.hasProperty(ChestBlock.FACING);
		return new LootrChestSplit.Half(chest, chest && LockTargetResolver.isLootrTarget(state),
				chest ? state.getValue(ChestBlock.TYPE) : null,
				chest ? state.getValue(ChestBlock.FACING) : null);
	}

	private static Lockable copyAt(ServerLevel level, Lockable lkb, BlockPos pos)
	{
		Lockable copy = new Lockable(new Cuboid6i(pos, pos), null, lkb.lock.copy(), lkb.tr, lkb.stack.copy(), level, lkb.origin);
		copy.removable = lkb.removable;
		return copy;
	}
}
