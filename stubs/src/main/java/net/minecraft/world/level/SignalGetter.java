// Stand-in for Minecraft's SignalGetter: redstone signals read from the blocks that emit them.
package net.minecraft.world.level;

import net.minecraft.core.*;

public interface SignalGetter extends BlockGetter
{
	/** The signal the block at pos sends towards {@code direction}'s opposite side. */
	default int getSignal(final BlockPos pos, final Direction direction)
	{
		return this.getBlockState(pos).getSignal(this, pos, direction);
	}

	default boolean hasNeighborSignal(final BlockPos pos)
	{
		for(Direction direction : Direction.values())
			if(this.getSignal(pos.relative(direction), direction) > 0)
				return true;
		return false;
	}
}
