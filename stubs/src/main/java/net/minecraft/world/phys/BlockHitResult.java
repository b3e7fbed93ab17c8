// Stand-in for Minecraft's BlockHitResult: where a use hit a block.
package net.minecraft.world.phys;

import net.minecraft.core.*;

public class BlockHitResult
{
	private final Vec3 location;
	private final Direction direction;
	private final BlockPos blockPos;

	/**
	 * Ignores inside, which Minecraft's class keeps and returns from isInside.
	 */
	public BlockHitResult(final Vec3 location, final Direction direction, final BlockPos blockPos, final boolean inside)
	{
		this.location = location;
		this.direction = direction;
		this.blockPos = blockPos;
	}

	public Vec3 getLocation()
	{
		return this.location;
	}

	public Direction getDirection()
	{
		return this.direction;
	}

	public BlockPos getBlockPos()
	{
		return this.blockPos;
	}
}
