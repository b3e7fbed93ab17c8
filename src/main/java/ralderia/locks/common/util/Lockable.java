package ralderia.locks.common.util;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorBinding;
import ralderia.locks.common.storage.LocksLevelServices;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * One placed lock record: the blocks it covers (a box, or a door binding's members), its lock, the
 * lock item it was made from and where it came from. One canonical instance exists per id and
 * level, so records are compared by identity.
 */
public class Lockable
{
	/** Unique per level; the key of every index. */
	public final int id;
	/** The covered box; replaced in place when a door binding changes shape. */
	public Cuboid6i bb;
	/** The door this record is bound to; a bound record covers only the door's members. */
	@Nullable
	public DoorBinding binding;
	public final Lock lock;
	public final Transform tr;
	/** The lock item (enchantments, owner); dropped when the record is dropped. */
	public final ItemStack stack;
	public final LockOrigin origin;
	public boolean removable = true;
	/** Live counter, bumped whenever open picking sessions on this record must end. */
	public final Revision revision = new Revision();
	/** Persisted revision; of two copies of a record the newer one wins. */
	public long recordRevision;
	/** Remaining ticks of the rattle shown after a refused use. */
	public int swingTicks;

	public Lockable(final Cuboid6i bb, final Lock lock, final Transform tr, final ItemStack stack, final Level level, final LockOrigin origin)
	{
		this(bb, null, lock, tr, stack, level, origin);
	}

	/** Allocates a fresh id for the level; may run off the server thread. */
	public Lockable(final Cuboid6i bb, @Nullable final DoorBinding binding, final Lock lock, final Transform tr, final ItemStack stack, final Level level, final LockOrigin origin)
	{
		this(LocksLevelServices.get(level).allocateId(), bb, binding, lock, tr, stack, origin);
	}

	private Lockable(final int id, final Cuboid6i bb, @Nullable final DoorBinding binding, final Lock lock, final Transform tr, final ItemStack stack, final LockOrigin origin)
	{
		this.id = id;
		this.bb = bb;
		this.binding = binding;
		this.lock = lock;
		this.tr = tr;
		this.stack = stack;
		this.origin = origin;
	}

	/** Counter of live changes that end picking sessions. */
	public static final class Revision
	{
		private final AtomicInteger value = new AtomicInteger();

		public int bump()
		{
			return this.value.incrementAndGet();
		}
	}

	public boolean covers(final BlockPos pos)
	{
		return this.binding != null ? this.binding.isMember(pos) : this.bb.contains(pos);
	}

	/**
	 * Whether this record claims any block of the other box, or of the other binding's members
	 * when one is given. Bound records are judged by their members, plain ones by their box.
	 */
	public boolean overlaps(final Cuboid6i box, @Nullable final DoorBinding other)
	{
		if(!this.bb.intersects(box))
			return false;
		if(this.binding == null && other == null)
			return true;
		if(this.binding == null)
		{
			for(long member : other.members())
				if(this.bb.contains(BlockPos.of(member)))
					return true;
			return false;
		}
		for(long member : this.binding.members())
			if(other == null ? box.contains(BlockPos.of(member)) : other.isMember(member))
				return true;
		return false;
	}

	/** Starts the rattle feedback for the given number of ticks. */
	public void swing(final int ticks)
	{
		this.swingTicks = ticks;
	}

	public static CompoundTag toNbt(final HolderLookup.Provider provider, final Lockable lkb)
	{
		CompoundTag nbt = new CompoundTag();
		nbt.putInt("Id", lkb.id);
		nbt.put("Box", lkb.bb.toNbt());
		if(lkb.binding != null)
			nbt.put("Binding", lkb.binding.toNbt());
		nbt.put("Lock", lkb.lock.toNbt());
		nbt.putString("Transform", lkb.tr.name());
		if(!lkb.stack.isEmpty())
			nbt.put("Stack", lkb.stack.save(provider));
		nbt.putString("Origin", lkb.origin.id());
		nbt.putBoolean("Removable", lkb.removable);
		nbt.putLong("RecordRevision", lkb.recordRevision);
		return nbt;
	}

	/**
	 * Throws on undecodable data. A lock item that no longer exists loads as an empty stack, which
	 * the callers treat as unusable.
	 */
	public static Lockable fromNbt(final HolderLookup.Provider provider, final CompoundTag nbt)
	{
		Lockable lkb = new Lockable(nbt.getInt("Id"), Cuboid6i.fromNbt(nbt.getCompound("Box")),
				nbt.contains("Binding") ? DoorBinding.fromNbt(nbt.getCompound("Binding")) : null,
				Lock.fromNbt(nbt.getCompound("Lock")), Transform.valueOf(nbt.getString("Transform")),
				ItemStack.parseOptional(provider, nbt.getCompound("Stack")), LockOrigin.byId(nbt.getString("Origin")));
		lkb.removable = !nbt.contains("Removable") || nbt.getBoolean("Removable");
		lkb.recordRevision = nbt.getLong("RecordRevision");
		return lkb;
	}

	/** The stored id; 0 when absent. Never throws. */
	public static int idFromNbt(final CompoundTag nbt)
	{
		return nbt.getInt("Id");
	}
}
