// Stand-in for Minecraft's ChunkPos.
package net.minecraft.world.level;

import net.minecraft.core.*;

public class ChunkPos
{
	public final int x;
	public final int z;

	public ChunkPos(final int x, final int z)
	{
		this.x = x;
		this.z = z;
	}

	public ChunkPos(final BlockPos pos)
	{
		this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
	}

	public static long asLong(final int x, final int z)
	{
		return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
	}

	public long toLong()
	{
		return asLong(this.x, this.z);
	}

	@Override
	public boolean equals(final Object other)
	{
		return other instanceof ChunkPos pos && pos.x == this.x && pos.z == this.z;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(this.toLong());
	}

	@Override
	public String toString()
	{
		return "[" + this.x + ", " + this.z + "]";
	}
}
