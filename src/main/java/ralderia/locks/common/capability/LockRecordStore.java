/*
 * World-level saved data that keeps live lock records by id, tombstones for deleted records, and
 * raw entries that could not be parsed. load rebuilds all three from the saved tag, and saving
 * writes them back together with a version number. put, changed and delete mark the data as
 * modified. delete leaves a tombstone naming the chunks covered by the record's bounding box.
 * Chunk saves passed to reportSaved wait in a concurrent queue until drainSaved uses them to
 * confirm tombstones.
 */
package ralderia.locks.common.capability;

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

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 世界级的锁记录存档，另外保存已删除记录的墓碑和读不了的原始记录。
 */
public class LockRecordStore extends SavedData
{
	public static final String NAME = "locks_records";

	private static final String KEY_VERSION = "Version", KEY_RECORDS = "Records",
		KEY_TOMBSTONES = "Tombstones", KEY_UNREADABLE = "Unreadable";

	private static final int VERSION = 1;

	/**
	 * Live records keyed by their own id, so putting a record with an existing id replaces the old
	 * entry.
	 */
	private final Int2ObjectMap<Lockable> records = new Int2ObjectOpenHashMap<>();

	/** 已删除记录的墓碑：id、记录修订号以及仍等待保存确认的区块。 */
	private final RecordAuthority.Tombstones tombstones = new RecordAuthority.Tombstones();
	/** 读不了的记录，原样保留。 */
	private final List<CompoundTag> unreadable = new ArrayList<>();

	//#region 持久化

	public static LockRecordStore load(CompoundTag nbt)
	{
		LockRecordStore store = new LockRecordStore();
		ListTag records = nbt.m_128437_(KEY_RECORDS, 10);
		for(int i = 0; i < records.size(); ++i)
		{
			CompoundTag raw = records.m_128728_(i);
			// A record that throws while parsing is kept in unreadable instead of aborting the
			// load, so the next save writes it back and it is not lost.
			try
			{
				Lockable lkb = Lockable.fromNbt(raw);
				store.records.put(lkb.id, lkb);
			}
			catch(RuntimeException e)
			{
				Locks.LOGGER.warn("Keeping an unreadable stored lock record verbatim: {}", e.toString());
				store.unreadable.add(raw.m_6426_());
			}
		}
		store.tombstones.load(nbt.m_128437_(KEY_TOMBSTONES, 10));
		// Entries already marked unreadable in the saved tag are appended after any that failed to
		// parse during this load.
		ListTag unreadable = nbt.m_128437_(KEY_UNREADABLE, 10);
		for(int i = 0; i < unreadable.size(); ++i)
			store.unreadable.add(unreadable.m_128728_(i).m_6426_());
		return store;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag nbt)
	{
		nbt.m_128405_(KEY_VERSION, VERSION);
		ListTag records = new ListTag();
		for(Lockable lkb : this.records.values())
			records.add(Lockable.toNbt(lkb));
		nbt.m_128365_(KEY_RECORDS, records);
		nbt.m_128365_(KEY_TOMBSTONES, this.tombstones.save());
		/* 没有读不了的记录就不写这个键 */
		if(!this.unreadable.isEmpty())
		{
			ListTag unreadable = new ListTag();
			for(CompoundTag raw : this.unreadable)
				unreadable.add(raw.m_6426_());
			nbt.m_128365_(KEY_UNREADABLE, unreadable);
		}
		return nbt;
	}

	//#endregion

	//#region 记录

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
		// The data is marked modified only when a different object, or nothing, was stored under
		// that id. Putting the same instance twice marks it once.
		if(this.records.put(lkb.id, lkb) != lkb)
			this.m_77762_();
		/* 重新放入的 id 不再算已删除 */
		this.tombstones.forget(lkb.id);
	}

	/**
	 * 只有存着的正是这个对象时才标记为已修改。
	 */
	public void changed(Lockable lkb)
	{
		if(this.records.get(lkb.id) == lkb)
			this.m_77762_();
	}

	public void delete(Lockable lkb)
	{
		// Deleting an id that is not stored still adds a tombstone and marks the data modified.
		this.records.remove(lkb.id);
		LongSet chunks = chunksOf(lkb);
		this.tombstones.add(lkb.id, lkb.recordRevision, chunks);
		this.m_77762_();
		Locks.LOGGER.debug("Lock record {} deleted; tombstone waits for {} chunk save(s)",
			lkb.id, chunks.size());
	}

	/** 记录的包围盒覆盖的区块。 */
	public static LongSet chunksOf(Lockable lkb)
	{
		LongSet out = new LongOpenHashSet();
		// Packs each chunk that the box reports into a long key, so a box spanning two chunks
		// along x yields two entries.
		lkb.bb.getContainedChunks((x, z) ->
		{
			out.add(ChunkPos.m_45589_(x, z));
			return false;
		});
		return out;
	}

	//#endregion

	//#region 墓碑

	/**
	 * 一次区块保存：区块坐标和当时存进去的记录 id。
	 */
	public record SavedChunk(long chunk, IntSet ids)
	{
	}

	/**
	 * Chunk saves waiting for drainSaved. The concurrent queue lets reportSaved add entries while
	 * drainSaved polls.
	 */
	private final ConcurrentLinkedQueue<SavedChunk> savedChunks = new ConcurrentLinkedQueue<>();

	/** 把一次区块保存排进队列，等 drainSaved 处理；没有墓碑时忽略。 */
	public void reportSaved(long chunk, IntSet ids)
	{
		// With no tombstones there is nothing to confirm, so the report is dropped. A tombstone
		// added later only counts saves reported after it.
		if(this.tombstones.size() > 0)
			this.savedChunks.add(new SavedChunk(chunk, ids));
	}

	/** 用排队的区块保存逐一确认墓碑。 */
	public void drainSaved()
	{
		boolean changed = false;
		// Polls until the queue is empty, so saves queued while draining are handled in the same
		// pass.
		for(SavedChunk saved; (saved = this.savedChunks.poll()) != null; )
		{
			IntSet ids = saved.ids();
			// The chunk and a membership test on the ids that save held are passed to the
			// tombstones. The data is marked modified only if at least one call reports a change.
			changed |= this.tombstones.confirmSaved(saved.chunk(), ids::contains);
		}
		if(changed)
		{
			this.m_77762_();
			Locks.LOGGER.debug("Chunk saves confirmed; {} tombstone(s) still waiting", this.tombstones.size());
		}
	}

	/** 存储列表中各条目的 id。 */
	public static IntSet idsIn(@Nullable ListTag storage)
	{
		IntSet ids = new IntOpenHashSet();
		// A null list gives an empty set. Duplicate Id values collapse, so entries with ids 3, 3
		// and 5 give {3, 5}.
		if(storage == null)
			return ids;
		for(int i = 0; i < storage.size(); ++i)
			ids.add(storage.m_128728_(i).m_128451_("Id"));
		return ids;
	}

	//#endregion
}
