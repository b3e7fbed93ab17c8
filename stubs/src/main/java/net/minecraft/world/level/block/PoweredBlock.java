// Stand-in for Minecraft's PoweredBlock (the redstone block): a constant full signal on every side.
package net.minecraft.world.level.block;

import net.minecraft.core.*;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class PoweredBlock extends Block
{
	public PoweredBlock(final Properties properties)
	{
		super(properties);
	}

	@Override
	protected int getSignal(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction)
	{
		return 15;
	}
}
