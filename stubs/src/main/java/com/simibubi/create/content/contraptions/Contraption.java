// Stand-in for Create's Contraption: only the check of whether a block may be carried.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Contraption
{
	/** Whether the block at pos may be taken along by the contraption. */
	public boolean movementAllowed(final BlockState state, final Level level, final BlockPos pos)
	{
		return !state.isAir();
	}
}
