// Stand-in for Minecraft's DispenserBlock: six-way FACING.
package net.minecraft.world.level.block;

import net.minecraft.core.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class DispenserBlock extends BaseEntityBlock
{
	public static final DirectionProperty FACING = BlockStateProperties.FACING;

	public DispenserBlock(final Properties properties)
	{
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		// Only FACING is registered here; vanilla dispensers also carry the TRIGGERED property.
		builder.add(FACING);
	}

	@Override
	public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
	{
		return new DispenserBlockEntity(pos, state);
	}
}
