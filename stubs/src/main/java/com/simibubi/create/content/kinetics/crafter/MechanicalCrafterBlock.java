// Stand-in for Create's MechanicalCrafterBlock: the block carrying a mechanical crafter.
package com.simibubi.create.content.kinetics.crafter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Create's crafter block, this one has no facing or pointing state.
 */
public class MechanicalCrafterBlock extends Block implements EntityBlock
{
	public MechanicalCrafterBlock(final Properties properties)
	{
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
	{
		return new MechanicalCrafterBlockEntity(pos, state);
	}
}
