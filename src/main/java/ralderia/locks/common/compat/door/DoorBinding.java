/*
 * Holds, in immutable form, the positions a lock's door covers, and turns them into NBT and back.
 * The constructor sorts and de-duplicates the control and member arrays, so membership tests can
 * use binary search and geometry can be compared with Arrays.equals; it also works out the
 * bounding box once. The arrays and the extra tag go out as copies. withSurvivingControls builds a
 * narrowed binding at the next revision, and toNbt and fromNbt carry every field.
 */
package ralderia.locks.common.compat.door;

import java.util.Arrays;

import javax.annotation.Nullable;

import ralderia.locks.common.util.Cuboid6i;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * A lock's hold on a whole door: the provider that enforces it, the anchor, the control blocks
 * that drive the door and every member block. Immutable; positions are packed, sorted and unique.
 */
public final class DoorBinding
{
	/**
	 * Copied unchanged into a narrowed binding, except revision, which goes up by one.
	 */
	public final String provider;
	public final int schema;
	public final int revision;
	private final BlockPos anchor;
	private final long[] controls;
	private final long[] members;
	@Nullable
	private final CompoundTag extra;
	private final Cuboid6i bounds;

	private DoorBinding(final String provider, final int schema, final BlockPos anchor, final long[] controls,
		final long[] members, final int revision, @Nullable final CompoundTag extra)
	{
		this.provider = provider;
		this.schema = schema;
		this.revision = revision;
		// immutable() keeps a mutable BlockPos passed in from changing the anchor later.
		this.anchor = anchor.immutable();
		// Canonical order is needed by the binary searches in isMember and isControl and by
		// Arrays.equals in sameGeometry; for example {5, 2, 5} becomes {2, 5}.
		this.controls = canonical(controls);
		this.members = canonical(members);
		// Copied so that later edits to the caller's tag do not reach the binding.
		this.extra = extra == null ? null : extra.copy();
		// An empty member list leaves the box at the anchor.
		BlockPos first = this.members.length > 0 ? BlockPos.of(this.members[0]) : this.anchor;
		// The box starts at the first member rather than at extreme values; for example, members
		// (1,0,3) and (0,2,3) give (0,0,3) to (1,2,3). Controls do not widen it.
		int x1 = first.getX(), y1 = first.getY(), z1 = first.getZ(), x2 = x1, y2 = y1, z2 = z1;
		for(long packed : this.members)
		{
			BlockPos p = BlockPos.of(packed);
			x1 = Math.min(x1, p.getX()); y1 = Math.min(y1, p.getY()); z1 = Math.min(z1, p.getZ());
			x2 = Math.max(x2, p.getX()); y2 = Math.max(y2, p.getY()); z2 = Math.max(z2, p.getZ());
		}
		this.bounds = new Cuboid6i(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2));
	}

	public static DoorBinding of(final String provider, final int schema, final BlockPos anchor, final long[] controls,
		final long[] members, final int revision, @Nullable final CompoundTag extra)
	{
		return new DoorBinding(provider, schema, anchor, controls, members, revision, extra);
	}

	private static long[] canonical(final long[] positions)
	{
		// Sorted by packed long value, not by x, y and z separately.
		return Arrays.stream(positions).sorted().distinct().toArray();
	}

	public int nextRevision()
	{
		return this.revision + 1;
	}

	public long[] members()
	{
		// Cloned so callers cannot break the sorted, unique order that the binary searches rely
		// on.
		return this.members.clone();
	}

	public long[] controls()
	{
		return this.controls.clone();
	}

	public int memberCount()
	{
		return this.members.length;
	}

	public int controlCount()
	{
		return this.controls.length;
	}

	public boolean isMember(final BlockPos pos)
	{
		return this.isMember(pos.asLong());
	}

	public boolean isMember(final long packed)
	{
		// A negative result from binarySearch means absent; it is correct only because the
		// constructor sorted the array.
		return Arrays.binarySearch(this.members, packed) >= 0;
	}

	public boolean isControl(final long packed)
	{
		return Arrays.binarySearch(this.controls, packed) >= 0;
	}

	/** The box enclosing every member. */
	public Cuboid6i bounds()
	{
		return this.bounds;
	}

	public BlockPos anchorPos()
	{
		return this.anchor;
	}

	@Nullable
	public CompoundTag extra()
	{
		// A fresh copy on every call, so the stored tag cannot be changed from outside.
		return this.extra == null ? null : this.extra.copy();
	}

	/** Same members and same controls. */
	public boolean sameGeometry(final DoorBinding other)
	{
		// Provider, schema, revision, anchor and extra are not compared.
		return Arrays.equals(this.members, other.members) && Arrays.equals(this.controls, other.controls);
	}

	/**
	 * The binding narrowed to the controls and members still present, at the next revision; the
	 * anchor moves to the first control once it is gone. Null when no control is left.
	 */
	@Nullable
	public DoorBinding withSurvivingControls(final long[] controls, final long[] members)
	{
		if(controls.length == 0)
		{
			return null;
		}
		// Built at the old anchor first, only to test whether that anchor is still among the new
		// members or controls. The constructor sorts the inputs, so next.controls[0] is the
		// smallest packed surviving control.
		DoorBinding next = new DoorBinding(this.provider, this.schema, this.anchor, controls, members, this.nextRevision(),
			this.extra);
		long anchor = this.anchor.asLong();
		// Both branches use revision + 1, so each narrowing moves the revision forward by exactly
		// one.
		return next.isMember(anchor) || next.isControl(anchor) ? next
			: new DoorBinding(this.provider, this.schema, BlockPos.of(next.controls[0]), controls, members, next.revision,
				this.extra);
	}

	public CompoundTag toNbt()
	{
		CompoundTag tag = new CompoundTag();
		tag.putString("Provider", this.provider);
		tag.putInt("Schema", this.schema);
		tag.putInt("Revision", this.revision);
		// Stored packed with asLong; fromNbt unpacks it with BlockPos.of.
		tag.putLong("Anchor", this.anchor.asLong());
		tag.putLongArray("Controls", this.controls);
		tag.putLongArray("Members", this.members);
		if(this.extra != null)
		{
			// Copied so that edits to the returned tag do not reach the binding.
			tag.put("Extra", this.extra.copy());
		}
		return tag;
	}

	public static DoorBinding fromNbt(final CompoundTag tag)
	{
		// The arrays pass back through the constructor, so a tag with unsorted or repeated
		// positions is made canonical on load; Extra is read only when the key is present.
		return new DoorBinding(tag.getString("Provider"), tag.getInt("Schema"), BlockPos.of(tag.getLong("Anchor")),
			tag.getLongArray("Controls"), tag.getLongArray("Members"), tag.getInt("Revision"),
			tag.contains("Extra") ? tag.getCompound("Extra") : null);
	}

	@Override
	public String toString()
	{
		return "DoorBinding[" + this.provider + " r" + this.revision + " at " + this.anchor.toShortString() + ", "
			+ this.members.length + " members, " + this.controls.length + " controls]";
	}
}
