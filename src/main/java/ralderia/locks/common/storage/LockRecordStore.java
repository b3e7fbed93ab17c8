package ralderia.locks.common.storage;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.util.Lockable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Durable store of lock records.
 *
 * <p>Deleted records leave a tombstone covering the chunks they occupied;
 * tombstones are resolved as saves of those chunks are reported.</p>
 */
public class LockRecordStore extends SavedData
{
	public static final String NAME = "locks_records";

	private static final String KEY_VERSION = "Version";
	private static final String KEY_RECORDS = "Records";
	private static final String KEY_TOMBSTONES = "Tombstones";
	/** Stored records that failed to decode, preserved verbatim. */
	private static final String KEY_UNREADABLE = "Unreadable";
	private static final int VERSION = 1;

	/**
	 * Keyed by id, so put with an existing id replaces the earlier record.
	 */
	private final Int2ObjectMap<Lockable> records = new Int2ObjectOpenHashMap<>();
	private final RecordAuthority.Tombstones tombstones = new RecordAuthority.Tombstones();
	private final List<CompoundTag> unreadable = new ArrayList<>();

	public static final SavedData.Factory<LockRecordStore> FACTORY = new SavedData.Factory<>(
		LockRecordStore::new,
		LockRecordStore::load,
		null
	);

	public static LockRecordStore load(CompoundTag nbt, HolderLookup.Provider provider)
	{
		LockRecordStore store = new LockRecordStore();
		// getList yields an empty list when the key is absent, so data without Tombstones or
		// Unreadable still loads.
		ListTag records = nbt.getList(KEY_RECORDS, Tag.TAG_COMPOUND);
		for (int i = 0; i < records.size(); i++)
		{
			CompoundTag raw = records.getCompound(i);
			try
			{
				Lockable lkb = Lockable.fromNbt(provider, raw);
				store.records.put(lkb.id, lkb);
			}
			catch (RuntimeException e)
			{
				// Keep the exact tag rather than dropping a record that cannot be read.
				Locks.LOGGER.warn("Keeping an unreadable stored lock record verbatim: {}", e.toString());
				store.unreadable.add(raw.copy());
			}
		}
		store.tombstones.load(nbt.getList(KEY_TOMBSTONES, Tag.TAG_COMPOUND));
		// Unreadable tags from the previous save are added after any newly failed records, so
		// nothing is lost across saves.
		ListTag unreadable = nbt.getList(KEY_UNREADABLE, Tag.TAG_COMPOUND);
		for (int i = 0; i < unreadable.size(); i++)
			store.unreadable.add(unreadable.getCompound(i).copy());
		return store;
	}

	@Override
	public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider)
	{
		// The version is written but load does not read it.
		nbt.putInt(KEY_VERSION, VERSION);
		ListTag records = new ListTag();
		for (Lockable lkb : this.records.values())
			records.add(Lockable.toNbt(provider, lkb));
		nbt.put(KEY_RECORDS, records);
		nbt.put(KEY_TOMBSTONES, this.tombstones.save());
		if (!this.unreadable.isEmpty())
		{
			ListTag unreadable = new ListTag();
			for (CompoundTag raw : this.unreadable)
				unreadable.add(raw.copy());
			nbt.put(KEY_UNREADABLE, unreadable);
		}
		return nbt;
	}

	@Nullable
	public Lockable get(int id)
	{
		return this.records.get(id);
	}

	public boolean contains(int id)
	{
		return this.records.containsKey(id);
	}

	public boolean isDeleted(int id)
	{
		return this.tombstones.isDeleted(id);
	}

	public int size()
	{
		return this.records.size();
	}

	public int tombstoneCount()
	{
		return this.tombstones.size();
	}

	public void put(Lockable lkb)
	{
		// Storing the same instance again does not mark the store dirty.
		if (this.records.put(lkb.id, lkb) != lkb)
			this.setDirty();
		// Storing a record clears any tombstone for its id.
		this.tombstones.forget(lkb.id);
	}

	public void changed(Lockable lkb)
	{
		// Only the stored instance marks the store dirty. A stale or foreign copy is ignored.
		if (this.records.get(lkb.id) == lkb)
			this.setDirty();
	}

	/** Removes the record and leaves a tombstone covering every chunk it occupied. */
	public void delete(Lockable lkb)
	{
		this.records.remove(lkb.id);
		LongSet chunks = chunksOf(lkb);
		// The record's revision is kept with the tombstone along with every chunk the box touched.
		this.tombstones.add(lkb.id, lkb.recordRevision, chunks);
		this.setDirty();
		Locks.LOGGER.debug("Lock record {} deleted; tombstone waits for {} chunk save(s)", lkb.id, chunks.size());
	}

	public static LongSet chunksOf(Lockable lkb)
	{
		LongSet out = new LongOpenHashSet();
		lkb.bb.getContainedChunks((x, z) ->
		{
			out.add(ChunkPos.asLong(x, z));
			// Never stop early: the result must cover every chunk this record occupies.
			return false;
		});
		return out;
	}

	/**
	 * The record ids a chunk stored when it was saved.
	 */
	public record SavedChunk(long chunk, IntSet ids) {}

	// Reported saves are queued and applied later by drainSaved.
	private final ConcurrentLinkedQueue<SavedChunk> savedChunks = new ConcurrentLinkedQueue<>();

	/** Reports a chunk save with the saved record ids; ignored while no tombstones exist. */
	public void reportSaved(long chunk, IntSet ids)
	{
		// The queue is concurrent so reports may arrive from a thread other than drainSaved's.
		// Reports made while no tombstone exists are dropped.
		if (this.tombstones.size() > 0)
			this.savedChunks.add(new SavedChunk(chunk, ids));
	}

	/** Applies the queued save reports to the tombstones. */
	public void drainSaved()
	{
		boolean changed = false;
		SavedChunk saved;
		while ((saved = this.savedChunks.poll()) != null)
		{
			IntSet ids = saved.ids();
			// |= applies every report. A short-circuiting || would skip the rest after the first
			// change.
			changed |= this.tombstones.confirmSaved(saved.chunk(), ids::contains);
		}
		if (changed)
		{
			this.setDirty();
			Locks.LOGGER.debug("Chunk saves confirmed; {} tombstone(s) still waiting", this.tombstones.size());
		}
	}

	/** Ids from a serialized chunk lock list (as produced by {@link ChunkLockData#save}). */
	public static IntSet idsIn(@Nullable ListTag storage)
	{
		IntSet ids = new IntOpenHashSet();
		if (storage == null)
			return ids;
		for (int i = 0; i < storage.size(); i++)
			ids.add(storage.getCompound(i).getInt("Id"));
		return ids;
	}
}
