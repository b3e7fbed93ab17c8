// Stand-in for Minecraft's DropperBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;

public class DropperBlock extends DispenserBlock
{
	public DropperBlock(final Properties properties)
	{
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
	{
		return new DropperBlockEntity(pos, state);
	}
}
