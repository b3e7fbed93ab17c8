package ralderia.locks.common.compat.door.plan;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

/**
 * One block of a door leaf, or a non-door block ({@code isDoor} false). {@code part} counts
 * blocks from the bottom of the leaf.
 */
public record LeafCell(boolean isDoor, Block block, boolean open, boolean powered, int part, Direction facing,
	boolean rightHinge)
{
	public boolean isBlock(final Block other)
	{
		return this.block == other;
	}

	/** The side on which a double door's other leaf stands. */
	public Direction partnerSide()
	{
		return this.rightHinge ? this.facing.getCounterClockWise() : this.facing.getClockWise();
	}
}
