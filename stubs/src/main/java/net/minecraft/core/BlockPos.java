// Stand-in for Minecraft's BlockPos: an immutable block position that packs into a long.
package net.minecraft.core;

import java.util.*;

public class BlockPos extends Vec3i
{
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);

	private static final int XZ_BITS = 26;
	private static final int Y_BITS = 12;

	public BlockPos(final int x, final int y, final int z)
	{
		super(x, y, z);
	}

	public static BlockPos containing(final double x, final double y, final double z)
	{
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	/** Packs x and z in 26 bits each and y in 12 bits, as {@link #of(long)} reads them. */
	public static long asLong(final int x, final int y, final int z)
	{
		return ((long) x & (1L << XZ_BITS) - 1) << (XZ_BITS + Y_BITS) | ((long) z & (1L << XZ_BITS) - 1) << Y_BITS | (long) y & (1L << Y_BITS) - 1;
	}

	public static BlockPos of(final long packed)
	{
		return new BlockPos((int) (packed >> (XZ_BITS + Y_BITS)), (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)), (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS)));
	}

	public long asLong() { return asLong(getX(), getY(), getZ()); }

	public BlockPos offset(final int dx, final int dy, final int dz)
	{
		return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
	}

	public BlockPos relative(final Direction direction, final int n)
	{
		return offset(direction.getStepX() * n, direction.getStepY() * n, direction.getStepZ() * n);
	}

	public BlockPos relative(final Direction direction) { return relative(direction, 1); }
	public BlockPos above() { return above(1); }
	public BlockPos above(final int n) { return relative(Direction.UP, n); }
	public BlockPos below() { return below(1); }
	public BlockPos below(final int n) { return relative(Direction.DOWN, n); }
	public BlockPos north() { return relative(Direction.NORTH); }
	public BlockPos south() { return relative(Direction.SOUTH); }
	public BlockPos west() { return relative(Direction.WEST); }
	public BlockPos east() { return relative(Direction.EAST); }
	public BlockPos immutable() { return this; }

	/** Every position of the box between the two corners, both inclusive. */
	public static Iterable<BlockPos> betweenClosed(final int x1, final int y1, final int z1, final int x2, final int y2, final int z2)
	{
		// Each element here is a new immutable BlockPos in a ready list, stepping x fastest, then
		// z, then y; Minecraft's yields one reused mutable cursor lazily, stepping x, then y, then
		// z.
		List<BlockPos> out = new ArrayList<>();
		for(int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
			for(int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
				for(int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
					out.add(new BlockPos(x, y, z));
		return out;
	}
}
