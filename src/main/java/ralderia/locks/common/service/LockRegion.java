/*
 * Sorts two corners into inclusive per-axis bounds, measures the region's block volume and chunk
 * span, checks both against budgets and converts it to a Cuboid6i with an exclusive upper corner.
 */
package ralderia.locks.common.service;

import ralderia.locks.common.util.Cuboid6i;

import net.minecraft.core.BlockPos;

/** A block region between two corners, both inclusive. */
public final class LockRegion
{
	public final int minX, minY, minZ, maxX, maxY, maxZ;

	public enum Budget { OK, VOLUME_EXCEEDED, CHUNKS_EXCEEDED }

	public LockRegion(final BlockPos a, final BlockPos b)
	{
		// Taking min and max per axis makes the corner order irrelevant.
		this.minX = Math.min(a.getX(), b.getX());
		this.minY = Math.min(a.getY(), b.getY());
		this.minZ = Math.min(a.getZ(), b.getZ());
		this.maxX = Math.max(a.getX(), b.getX());
		this.maxY = Math.max(a.getY(), b.getY());
		this.maxZ = Math.max(a.getZ(), b.getZ());
	}

	/** The volume is checked before the chunk count. */
	public Budget checkBudget(final int maxVolume, final int maxChunks)
	{
		if(this.volume() > maxVolume)
			return Budget.VOLUME_EXCEEDED;
		return this.chunkCount() > maxChunks ? Budget.CHUNKS_EXCEEDED : Budget.OK;
	}

	public long volume()
	{
		// Casting to long before multiplying keeps large regions from overflowing int; the +1
		// counts both inclusive ends.
		return (long) (this.maxX - this.minX + 1) * (this.maxY - this.minY + 1) * (this.maxZ - this.minZ + 1);
	}

	public long chunkCount()
	{
		// Example: minX 15 and maxX 16 fall in chunks 0 and 1, giving 2 on that axis.
		return (long) (this.maxChunkX() - this.minChunkX() + 1) * (this.maxChunkZ() - this.minChunkZ() + 1);
	}

	public int minChunkX()
	{
		// Shifting by 4 floors, so block -1 lands in chunk -1, not 0.
		return this.minX >> 4;
	}

	public int maxChunkX()
	{
		return this.maxX >> 4;
	}

	public int minChunkZ()
	{
		return this.minZ >> 4;
	}

	public int maxChunkZ()
	{
		return this.maxZ >> 4;
	}

	public Cuboid6i toCuboid()
	{
		return new Cuboid6i(new BlockPos(this.minX, this.minY, this.minZ), new BlockPos(this.maxX, this.maxY, this.maxZ));
	}

	/** Whether the whole box lies inside the region. */
	public boolean contains(final Cuboid6i bb)
	{
		// The box's upper corner is exclusive, so its last block is x2 - 1.
		return bb.x1 >= this.minX && bb.y1 >= this.minY && bb.z1 >= this.minZ
				&& bb.x2 - 1 <= this.maxX && bb.y2 - 1 <= this.maxY && bb.z2 - 1 <= this.maxZ;
	}
}
