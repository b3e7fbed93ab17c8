// Stand-in for Minecraft's Direction: only what the mod calls.
package net.minecraft.core;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable
{
	DOWN(0, -1, 0),
	UP(0, 1, 0),
	NORTH(0, 0, -1),
	SOUTH(0, 0, 1),
	WEST(-1, 0, 0),
	EAST(1, 0, 0);

	private final int stepX;
	private final int stepY;
	private final int stepZ;

	Direction(final int stepX, final int stepY, final int stepZ)
	{
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
	}

	public int getStepX() { return this.stepX; }
	public int getStepY() { return this.stepY; }
	public int getStepZ() { return this.stepZ; }

	public Direction getOpposite()
	{
		return values()[ordinal() ^ 1];
	}

	/** The next horizontal direction clockwise seen from above: north, east, south, west. */
	public Direction getClockWise()
	{
		return switch(this)
		{
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	public Direction getCounterClockWise()
	{
		return getClockWise().getOpposite();
	}

	public String getName() { return name().toLowerCase(Locale.ROOT); }

	@Override
	public String getSerializedName() { return getName(); }

	@Nullable
	public static Direction byName(@Nullable final String name)
	{
		for(Direction direction : values())
			if(direction.getName().equals(name))
				return direction;
		return null;
	}

	public enum Axis implements StringRepresentable
	{
		X, Y, Z;

		@Override
		public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
	}
}
