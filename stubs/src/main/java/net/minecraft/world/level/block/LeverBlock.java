// Stand-in for Minecraft's LeverBlock: a POWERED lever toggled by use; powered gives a full signal.
package net.minecraft.world.level.block;

import net.minecraft.core.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class LeverBlock extends Block
{
	public static final net.minecraft.world.level.block.state.properties.BooleanProperty POWERED = BlockStateProperties.POWERED;

	public LeverBlock(final Properties properties)
	{
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		// Only POWERED; vanilla levers also have FACE and FACING.
		builder.add(POWERED);
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
	{
		// No click sound plays, unlike vanilla.
		level.setBlock(pos, state.cycle(POWERED), UPDATE_ALL);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected int getSignal(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction)
	{
		return state.getValue(POWERED) ? 15 : 0;
	}
}
