// Stand-in for Dramatic Doors' TallCreateSlidingDoorBlock: only what Locks' door compatibility calls.
package com.fizzware.dramaticdoors.neoforge.blocks;

import javax.annotation.Nullable;

import net.minecraft.core.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.*;

/** A tall sliding door: setting one leaf slides the leaf of opposite hinge beside it too. */
public class TallCreateSlidingDoorBlock extends TallDoorBlock
{
	public TallCreateSlidingDoorBlock(final BlockSetType type, final Properties properties)
	{
		super(type, false, properties);
	}

	@Override
	public void setOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		super.setOpen(entity, level, state, pos, open);
		Direction facing = state.getValue(FACING);
		BlockPos side = pos.relative(state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise());
		BlockState other = level.getBlockState(side);
		if(other.is(this) && other.getValue(FACING) == facing && other.getValue(HINGE) != state.getValue(HINGE))
			super.setOpen(entity, level, other, side, open);
	}
}
