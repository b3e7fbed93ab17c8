// Stand-in for Minecraft's HopperBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlock extends BaseEntityBlock
{
	public HopperBlock(final Properties properties)
	{
		// Lacks vanilla's FACING and ENABLED properties.
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
	{
		return new HopperBlockEntity(pos, state);
	}
}
