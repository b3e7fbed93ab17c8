package ralderia.locks.common.storage;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.init.LocksAttachments;
import ralderia.locks.common.util.Lockable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

public class ChunkLockData
{
	/**
	 * The linked map keeps insertion order, so save() writes records in the order they were added.
	 */
	public Int2ObjectMap<Lockable> lockables = new Int2ObjectLinkedOpenHashMap<>();
	/** Raw stored lock records that failed to decode or validate. Written back verbatim on save and not enforced. */
	private final List<CompoundTag> quarantined = new ArrayList<>();
	// Guards lockables and quarantined.
	private final Object mutex = new Object();

	/**
	 * getData creates the attachment when absent. getExisting leaves a chunk without data
	 * untouched.
	 */
	public static ChunkLockData get(ChunkAccess chunk)
	{
		return chunk.getData(LocksAttachments.LOCKABLE_STORAGE.get());
	}

	@Nullable
	public static ChunkLockData getExisting(ChunkAccess chunk)
	{
		return chunk.hasData(LocksAttachments.LOCKABLE_STORAGE.get()) ? chunk.getData(LocksAttachments.LOCKABLE_STORAGE.get()) : null;
	}

	public static void add(ChunkAccess chunk, Lockable lkb)
	{
		get(chunk).add(lkb);
		chunk.setUnsaved(true);
	}

	public static void remove(ChunkAccess chunk, int id)
	{
		ChunkLockData data = getExisting(chunk);
		// Removing from a chunk with no data neither creates the attachment nor marks the chunk
		// unsaved.
		if (data == null)
			return;
		data.remove(id);
		chunk.setUnsaved(true);
	}

	public Int2ObjectMap<Lockable> get()
	{
		return this.lockables;
	}

	// Returns a point-in-time copy of the records assigned to this chunk.
	public List<Lockable> snapshot()
	{
		synchronized (this.mutex)
		{
			return new ArrayList<>(this.lockables.values());
		}
	}

	public boolean isEmpty()
	{
		synchronized (this.mutex)
		{
			// Quarantined records count, so a chunk holding only quarantined records is still
			// written.
			return this.lockables.isEmpty() && this.quarantined.isEmpty();
		}
	}

	/** Copies of the raw tags that were quarantined when this chunk loaded (undecodable, non-positive box volume, or missing lock item). Empty for a well-formed chunk. */
	public List<CompoundTag> quarantined()
	{
		synchronized (this.mutex)
		{
			List<CompoundTag> out = new ArrayList<>(this.quarantined.size());
			for (CompoundTag raw : this.quarantined)
				out.add(raw.copy());
			return out;
		}
	}

	public void add(Lockable lkb)
	{
		synchronized (this.mutex)
		{
			this.lockables.put(lkb.id, lkb);
		}
	}

	public void remove(int id)
	{
		synchronized (this.mutex)
		{
			this.lockables.remove(id);
		}
	}

	public ListTag save(HolderLookup.Provider registries)
	{
		ListTag list = new ListTag();
		synchronized (this.mutex)
		{
			for (Lockable lkb : this.lockables.values())
				list.add(Lockable.toNbt(registries, lkb));
			// Preserve quarantined records verbatim (already-written form), so they
			// survive another save even though no in-memory object exists.
			for (CompoundTag raw : this.quarantined)
				list.add(raw.copy());
		}
		return list;
	}

	/** Decodes a stored lock list. {@code owner} is used only in warnings, to identify the source. */
	public void load(HolderLookup.Provider registries, ListTag nbt, Object owner)
	{
		synchronized (this.mutex)
		{
			// load replaces all contents rather than merging.
			this.lockables.clear();
			this.quarantined.clear();
			for (int i = 0; i < nbt.size(); i++)
			{
				CompoundTag rec = nbt.getCompound(i);
				// Read before decoding so the warnings can name the record even when fromNbt
				// throws.
				int id = Lockable.idFromNbt(rec);
				try
				{
					Lockable lkb = Lockable.fromNbt(registries, rec);
					// A record with a non-positive bounding-box volume is not valid.
					if (lkb.bb.volume() <= 0)
					{
						Locks.LOGGER.warn("Quarantining lock record {} in chunk {}: non-positive bounding box volume", id, owner);
						this.quarantined.add(rec.copy());
						continue;
					}
					// A record whose lock item can no longer be resolved loads with an
					// empty stack; keep it quarantined instead of enforcing it.
					if (lkb.stack.isEmpty())
					{
						Locks.LOGGER.warn("Quarantining lock record {} in chunk {}: its lock item no longer exists", id, owner);
						this.quarantined.add(rec.copy());
						continue;
					}
					// With duplicate ids in the list, the later record replaces the earlier.
					this.lockables.put(lkb.id, lkb);
				}
				catch (Exception e)
				{
					Locks.LOGGER.warn("Quarantining unreadable lock record {} in chunk {} (kept verbatim, not enforced): {}", id, owner, e.toString());
					this.quarantined.add(rec.copy());
				}
			}
		}
	}

	public static final IAttachmentSerializer<ListTag, ChunkLockData> SERIALIZER = new IAttachmentSerializer<ListTag, ChunkLockData>()
	{
		@Override
		public ChunkLockData read(IAttachmentHolder holder, ListTag tag, HolderLookup.Provider provider)
		{
			ChunkLockData data = new ChunkLockData();
			data.load(provider, tag, (holder instanceof ChunkAccess ch) ? ch.getPos() : holder);
			return data;
		}

		@Override
		public @Nullable ListTag write(ChunkLockData attachment, HolderLookup.Provider provider)
		{
			// Returning null writes nothing for a chunk with no records and nothing quarantined.
			return attachment.isEmpty() ? null : attachment.save(provider);
		}
	};
}
