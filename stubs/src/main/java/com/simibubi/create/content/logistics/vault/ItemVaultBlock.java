// Stand-in for Create's ItemVaultBlock: a vault block along a horizontal axis that joins its neighbours and that a
// wrench splits.
package com.simibubi.create.content.logistics.vault;

import com.simibubi.create.api.connectivity.ConnectivityHandler;

import net.minecraft.core.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Create's vault block also has a LARGE state property, which this stub's state lacks.
 */
public class ItemVaultBlock extends Block implements EntityBlock
{
	public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = BlockStateProperties.HORIZONTAL_AXIS;

	public ItemVaultBlock(final Properties properties)
	{
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(HORIZONTAL_AXIS, Direction.Axis.Z));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(HORIZONTAL_AXIS);
	}

	@Override
	public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
	{
		return new ItemVaultBlockEntity(pos, state);
	}

	/** A placed vault joins its neighbours on the next tick, once its block entity exists. */
	@Override
	protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState old, final boolean isMoving)
	{
		if(!old.is(this))
			level.scheduleTick(pos, this, 1);
	}

	@Override
	protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random)
	{
		BlockEntity be = level.getBlockEntity(pos);
		if(be instanceof ItemVaultBlockEntity)
			ConnectivityHandler.formMulti(be);
	}

	/** Splits the vault back into single blocks. */
	public InteractionResult onWrenched(final BlockState state, final UseOnContext context)
	{
		Level level = context.getLevel();
		if(!(level.getBlockEntity(context.getClickedPos()) instanceof ItemVaultBlockEntity vault))
			return InteractionResult.PASS;
		ItemVaultBlockEntity controller = vault.getControllerBE();
		for(BlockPos pos : (controller == null ? vault : controller).parts())
			if(level.getBlockEntity(pos) instanceof ItemVaultBlockEntity part)
				part.joinVault(null, 1, 1);
		return InteractionResult.SUCCESS;
	}
}
