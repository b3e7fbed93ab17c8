package ralderia.locks.common.util;

import net.minecraft.core.Direction;

/**
 * How a lock's target is turned relative to the stored NORTH-facing space: a quarter turn about
 * the vertical axis for horizontal facings, or a tilt up or down for vertical ones.
 */
public enum Transform
{
	NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90, UP, DOWN;

	/** The transform that maps {@code facing} into the space where {@code reference} is the front. */
	public static Transform fromDirection(final Direction facing, final Direction reference)
	{
		if(facing == Direction.UP || facing == Direction.DOWN)
			return facing == Direction.UP ? UP : DOWN;
		return values()[(quarter(facing) - quarter(reference) + 4) % 4];
	}

	/** Clockwise quarter turns from NORTH; vertical references count as NORTH. */
	private static int quarter(final Direction direction)
	{
		return switch(direction)
		{
			case EAST -> 1;
			case SOUTH -> 2;
			case WEST -> 3;
			default -> 0;
		};
	}
}
