package ralderia.locks.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

/**
 * An axis-aligned box of blocks: the lower corner is inclusive, the upper corner exclusive, so a
 * single block at 5 64 5 is stored as 5 64 5 to 6 65 6.
 */
public final class Cuboid6i
{
	public final int x1, y1, z1, x2, y2, z2;

	/** Takes two inclusive block corners in any order. */
	public Cuboid6i(final BlockPos a, final BlockPos b)
	{
		this(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
				Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
	}

	/** Raw corners, kept as given (a decoded box may be empty or inverted). */
	public Cuboid6i(final int x1, final int y1, final int z1, final int x2, final int y2, final int z2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
	}

	/** Visits one chunk; returning true stops the walk. */
	@FunctionalInterface
	public interface ChunkVisitor
	{
		boolean visit(int x, int z);
	}

	public int volume()
	{
		return (this.x2 - this.x1) * (this.y2 - this.y1) * (this.z2 - this.z1);
	}

	/** Walks the chunks the box touches; false when the visitor stopped the walk, true when every chunk was visited. */
	public boolean getContainedChunks(final ChunkVisitor visitor)
	{
		for(int x = this.x1 >> 4; x <= (this.x2 - 1) >> 4; ++x)
			for(int z = this.z1 >> 4; z <= (this.z2 - 1) >> 4; ++z)
				if(visitor.visit(x, z))
					return false;
		return true;
	}

	/** Every block of the box, through one mutable cursor. */
	public Iterable<BlockPos> getContainedPos()
	{
		return BlockPos.betweenClosed(this.x1, this.y1, this.z1, this.x2 - 1, this.y2 - 1, this.z2 - 1);
	}

	public boolean contains(final BlockPos pos)
	{
		return pos.getX() >= this.x1 && pos.getX() < this.x2 && pos.getY() >= this.y1 && pos.getY() < this.y2 && pos.getZ() >= this.z1 && pos.getZ() < this.z2;
	}

	public boolean intersects(final Cuboid6i other)
	{
		return this.x1 < other.x2 && other.x1 < this.x2 && this.y1 < other.y2 && other.y1 < this.y2 && this.z1 < other.z2 && other.z1 < this.z2;
	}

	public Vec3 center()
	{
		return new Vec3((this.x1 + this.x2) / 2d, (this.y1 + this.y2) / 2d, (this.z1 + this.z2) / 2d);
	}

	public CompoundTag toNbt()
	{
		CompoundTag nbt = new CompoundTag();
		nbt.putIntArray("Corners", new int[] { this.x1, this.y1, this.z1, this.x2, this.y2, this.z2 });
		return nbt;
	}

	/** Throws when the corners are missing. */
	public static Cuboid6i fromNbt(final CompoundTag nbt)
	{
		int[] c = nbt.getIntArray("Corners");
		if(c.length != 6)
			throw new IllegalArgumentException("A box needs 6 corners, found " + c.length);
		return new Cuboid6i(c[0], c[1], c[2], c[3], c[4], c[5]);
	}

	@Override
	public boolean equals(final Object o)
	{
		return o instanceof Cuboid6i b && b.x1 == this.x1 && b.y1 == this.y1 && b.z1 == this.z1 && b.x2 == this.x2 && b.y2 == this.y2 && b.z2 == this.z2;
	}

	@Override
	public int hashCode()
	{
		return ((((this.x1 * 31 + this.y1) * 31 + this.z1) * 31 + this.x2) * 31 + this.y2) * 31 + this.z2;
	}
}
