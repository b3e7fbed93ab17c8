// Stand-in for ManyIdeas' DoubleDoorBlock: only what Locks' door compatibility calls.
package de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors;

import javax.annotation.Nullable;

import net.minecraft.core.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;

/** A door leaf that opens together with the leaf of opposite hinge beside it; "opened_by" picks what may open it. */
public class DoubleDoorBlock extends DoorBlock
{
	public DoubleDoorBlock(final BlockSetType type, final Properties properties)
	{
		super(type, properties);
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		super.createBlockStateDefinition(builder);
		builder.add(BigDoor.OPENED_BY);
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
	{
		if(!state.getValue(BigDoor.OPENED_BY).byHand())
			return InteractionResult.PASS;
		this.setOpen(player, level, state, pos, !state.getValue(OPEN));
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighbor, final BlockPos fromPos, final boolean isMoving)
	{
		if(state.getValue(BigDoor.OPENED_BY).byRedstone())
			super.neighborChanged(state, level, pos, neighbor, fromPos, isMoving);
	}

	/** Sets both halves of this leaf and of its partner leaf. */
	@Override
	public void setOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		Direction facing = state.getValue(FACING);
		BlockPos side = pos.relative(state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise());
		BlockState other = level.getBlockState(side);
		this.setLeaf(entity, level, state, pos, open);
		if(other.is(this) && other.getValue(FACING) == facing && other.getValue(HINGE) != state.getValue(HINGE))
			this.setLeaf(entity, level, other, side, open);
	}

	private void setLeaf(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		super.setOpen(entity, level, state, pos, open);
		BlockPos half = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
		super.setOpen(entity, level, level.getBlockState(half), half, open);
	}

	/** Changes the "opened_by" setting of both halves to the value with that index. */
	public void setBlockStateValue(final Level level, final BlockState state, final BlockPos pos, final int value, @Nullable final Player player)
	{
		BlockPos half = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
		for(BlockPos at : new BlockPos[] { pos, half })
			if(level.getBlockState(at).is(this))
				level.setBlock(at, level.getBlockState(at).setValue(BigDoor.OPENED_BY, OpenedBy.values()[value]), UPDATE_CLIENTS);
	}
}
