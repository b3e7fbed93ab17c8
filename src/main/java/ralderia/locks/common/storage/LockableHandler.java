package ralderia.locks.common.storage;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorBinding;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.LockEpoch;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LocksUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The lock records of one level: the canonical instance of every record that has a registered
 * chunk, indexed per chunk, kept in step with each chunk's {@link ChunkLockData} and with the
 * level's {@link LockRecordStore}.
 */
public class LockableHandler
{
	private final Level level;
	private final LockRecordStore store;
	/** id to canonical record, for every record touching a registered chunk */
	private final Int2ObjectMap<Lockable> loaded = new Int2ObjectLinkedOpenHashMap<>();
	/** chunk to the loaded records touching it */
	private final Long2ObjectMap<Int2ObjectMap<Lockable>> byChunk = new Long2ObjectOpenHashMap<>();
	/** chunk to its registered storage */
	private final Long2ObjectMap<ChunkLockData> registered = new Long2ObjectOpenHashMap<>();
	/** ids handed out in this session, so two records built before either is stored still differ */
	private final IntSet issued = new IntOpenHashSet();

	public LockableHandler(final Level level)
	{
		this.level = level;
		// Client levels keep no durable store.
		this.store = level instanceof ServerLevel server
				? server.getDataStorage().computeIfAbsent(LockRecordStore.FACTORY, LockRecordStore.NAME)
				: new LockRecordStore();
	}

	public LockRecordStore store()
	{
		return this.store;
	}

	public Int2ObjectMap<Lockable> getLoaded()
	{
		return this.loaded;
	}

	/** The loaded records touching the chunk of {@code pos}, or null when there are none. */
	@Nullable
	public Int2ObjectMap<Lockable> getInChunk(final BlockPos pos)
	{
		return this.byChunk.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
	}

	/** A fresh id, used by no stored or deleted record and not handed out before. Thread-safe. */
	public int allocateId()
	{
		synchronized(this.issued)
		{
			int id;
			do
				id = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
			while(this.store.contains(id) || this.store.isDeleted(id) || !this.issued.add(id));
			return id;
		}
	}

	/**
	 * Judges every record of a chunk's stored copy against the record store (deleted records and
	 * stale copies outside the stored footprint leave the chunk, a newer copy replaces the stored
	 * record) and indexes the survivors. Records already indexed as the same instance are judged
	 * again only when {@code refresh} is set, as it is for a freshly loaded chunk.
	 */
	public void registerChunkStorage(final LevelChunk chunk, final ChunkLockData storage, final boolean refresh)
	{
		long key = chunk.getPos().toLong();
		boolean changed = this.registered.put(key, storage) != storage;
		for(Lockable copy : storage.snapshot())
		{
			if(!refresh && this.loaded.get(copy.id) == copy)
				continue;
			changed = true;
			Lockable stored = this.store.get(copy.id);
			boolean inFootprint = stored != null && LockRecordStore.chunksOf(stored).contains(key);
			switch(RecordAuthority.judge(stored != null, stored == null ? 0 : stored.recordRevision, copy.recordRevision, inFootprint, this.store.isDeleted(copy.id)))
			{
				case USE_STORED -> this.index(stored);
				case USE_COPY ->
				{
					this.store.put(copy);
					this.index(copy);
				}
				default ->
				{
					storage.remove(copy.id);
					chunk.setUnsaved(true);
				}
			}
		}
		if(changed)
			LockEpoch.bump();
	}

	/** Forgets a chunk that unloads, and the records no other registered chunk holds. */
	public void unloadChunk(final ChunkPos pos)
	{
		long key = pos.toLong();
		Int2ObjectMap<Lockable> inChunk = this.byChunk.get(key);
		if(this.registered.remove(key) == null || inChunk == null)
			return;
		for(Lockable lkb : new ArrayList<>(inChunk.values()))
		{
			// The walk completes only when none of the record's chunks is still registered.
			if(lkb.bb.getContainedChunks((x, z) -> this.registered.containsKey(ChunkPos.asLong(x, z))))
			{
				this.loaded.remove(lkb.id);
				this.unindex(lkb);
			}
		}
		LockEpoch.bump();
	}

	/** Adds a record within the configured volume limit (unbound records only). */
	public boolean add(final Lockable lkb)
	{
		return this.add(lkb, LocksServerConfig.SPEC.isLoaded() ? LocksServerConfig.MAX_LOCKABLE_VOLUME.get() : LocksServerConfig.MAX_LOCKABLE_VOLUME.getDefault());
	}

	/**
	 * Stores a new record in every chunk it covers and in the record store. Refused when the box is
	 * empty, an unbound box exceeds {@code maxVolume}, a covered chunk is not loaded, the id is
	 * already loaded or another record claims any of its blocks.
	 */
	public boolean add(final Lockable lkb, final int maxVolume)
	{
		int volume = lkb.bb.volume();
		if(volume <= 0 || lkb.binding == null && volume > maxVolume || this.loaded.containsKey(lkb.id))
			return false;
		List<LevelChunk> chunks = this.loadedChunks(lkb.bb);
		if(chunks == null)
			return false;
		for(LevelChunk chunk : chunks)
		{
			ChunkLockData data = ChunkLockData.getExisting(chunk);
			if(data != null)
				this.registerChunkStorage(chunk, data, false);
		}
		boolean free = lkb.bb.getContainedChunks((x, z) ->
		{
			Int2ObjectMap<Lockable> inChunk = this.byChunk.get(ChunkPos.asLong(x, z));
			if(inChunk != null)
				for(Lockable other : inChunk.values())
					if(other.overlaps(lkb.bb, lkb.binding))
						return true;
			return false;
		});
		if(!free)
			return false;
		this.place(lkb, chunks);
		this.store.put(lkb);
		LockStateListeners.fire(this.level, lkb);
		return true;
	}

	/** Removes a loaded record from its chunks and leaves a tombstone in the record store. */
	public boolean remove(final int id)
	{
		Lockable lkb = this.loaded.remove(id);
		if(lkb == null)
			return false;
		this.unindex(lkb);
		lkb.bb.getContainedChunks((x, z) ->
		{
			LevelChunk chunk = this.level.getChunkSource().getChunkNow(x, z);
			if(chunk != null)
				ChunkLockData.remove(chunk, id);
			return false;
		});
		this.store.delete(lkb);
		LocksUtil.revokeCachedHandlers(this.level, lkb);
		return true;
	}

	/**
	 * Rebinds a loaded record to a door's new geometry in place: the binding and box change, the
	 * record moves to the chunks of the new box and its revision rises. Refused when the record is
	 * not the loaded instance or a chunk of the new box is not loaded.
	 */
	public boolean updateGeometry(final Lockable lkb, final DoorBinding binding)
	{
		Cuboid6i bounds = binding.bounds();
		List<LevelChunk> chunks = this.loadedChunks(bounds);
		if(chunks == null || this.loaded.get(lkb.id) != lkb)
			return false;
		this.unindex(lkb);
		lkb.bb.getContainedChunks((x, z) ->
		{
			LevelChunk chunk = this.level.getChunkSource().getChunkNow(x, z);
			// Chunks the new box leaves drop the record; unloaded ones are judged when they load.
			if(chunk != null && !touches(bounds, x, z))
				ChunkLockData.remove(chunk, lkb.id);
			return false;
		});
		lkb.binding = binding;
		lkb.bb = bounds;
		lkb.recordRevision++;
		this.place(lkb, chunks);
		this.store.changed(lkb);
		return true;
	}

	/** Persists an in-place edit of a record (its removable flag, key or lock state). */
	public void markChanged(final Lockable lkb)
	{
		lkb.recordRevision++;
		this.store.changed(lkb);
		lkb.bb.getContainedChunks((x, z) ->
		{
			LevelChunk chunk = this.level.getChunkSource().getChunkNow(x, z);
			if(chunk != null && ChunkLockData.getExisting(chunk) != null)
				chunk.setUnsaved(true);
			return false;
		});
		LockEpoch.bump();
	}

	/** Writes the record into each chunk's storage and indexes it. */
	private void place(final Lockable lkb, final List<LevelChunk> chunks)
	{
		for(LevelChunk chunk : chunks)
		{
			ChunkLockData.add(chunk, lkb);
			this.registered.put(chunk.getPos().toLong(), ChunkLockData.get(chunk));
		}
		this.index(lkb);
		LockEpoch.bump();
	}

	/** Makes {@code lkb} the canonical instance of its id, also in the registered storages that hold the id. */
	private void index(final Lockable lkb)
	{
		Lockable previous = this.loaded.put(lkb.id, lkb);
		if(previous != null && previous != lkb)
			this.unindex(previous);
		lkb.bb.getContainedChunks((x, z) ->
		{
			long key = ChunkPos.asLong(x, z);
			this.byChunk.computeIfAbsent(key, k -> new Int2ObjectLinkedOpenHashMap<>()).put(lkb.id, lkb);
			ChunkLockData data = this.registered.get(key);
			if(data != null && data.get().containsKey(lkb.id))
				data.add(lkb);
			return false;
		});
	}

	private void unindex(final Lockable lkb)
	{
		lkb.bb.getContainedChunks((x, z) ->
		{
			long key = ChunkPos.asLong(x, z);
			Int2ObjectMap<Lockable> inChunk = this.byChunk.get(key);
			if(inChunk != null && inChunk.get(lkb.id) == lkb)
			{
				inChunk.remove(lkb.id);
				if(inChunk.isEmpty())
					this.byChunk.remove(key);
			}
			return false;
		});
	}

	/** The chunks of the box, or null when one of them is not loaded. */
	@Nullable
	private List<LevelChunk> loadedChunks(final Cuboid6i bb)
	{
		List<LevelChunk> chunks = new ArrayList<>();
		boolean all = bb.getContainedChunks((x, z) ->
		{
			LevelChunk chunk = this.level.getChunkSource().getChunkNow(x, z);
			return chunk == null || !chunks.add(chunk);
		});
		return all ? chunks : null;
	}

	private static boolean touches(final Cuboid6i bb, final int cx, final int cz)
	{
		return cx >= bb.x1 >> 4 && cx <= (bb.x2 - 1) >> 4 && cz >= bb.z1 >> 4 && cz <= (bb.z2 - 1) >> 4;
	}
}
