// Stand-in for ManyIdeas' BigDoor: only what Locks' door compatibility calls.
package de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors;

import java.util.*;

import javax.annotation.Nullable;

import de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.multi_block.MultiBlock;

import net.minecraft.core.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A 1 deep, 3 high, 2 wide door that opens as a whole; with {@code doubleDoorActive} the leaf of
 * opposite hinge beside it opens with it.
 */
public class BigDoor extends MultiBlock
{
	public static final EnumProperty<OpenedBy> OPENED_BY = EnumProperty.create("opened_by", OpenedBy.class);

	private final BlockSetType type;
	private final boolean doubleDoorActive;

	public BigDoor(final BlockSetType type, final boolean doubleDoorActive, final Properties properties)
	{
		super(properties);
		this.type = type;
		this.doubleDoorActive = doubleDoorActive;
		this.registerDefaultState(this.stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
			.setValue(BlockStateProperties.OPEN, false).setValue(BlockStateProperties.POWERED, false)
			.setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.LEFT).setValue(OPENED_BY, OpenedBy.HAND_AND_REDSTONE)
			.setValue(X, 0).setValue(Y, 0).setValue(Z, 0));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN, BlockStateProperties.POWERED,
			BlockStateProperties.DOOR_HINGE, OPENED_BY, X, Y, Z);
	}

	@Override
	protected int getXSize()
	{
		return 1;
	}

	@Override
	protected int getYSize()
	{
		return 3;
	}

	@Override
	protected int getZSize()
	{
		return 2;
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
	{
		if(!state.getValue(OPENED_BY).byHand())
			return InteractionResult.PASS;
		this.setAll(level, this.cells(level, state, pos), BlockStateProperties.OPEN, !state.getValue(BlockStateProperties.OPEN));
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	/** A signal at any cell of the door (and its partner) opens it; losing it closes the door. */
	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighbor, final BlockPos fromPos, final boolean isMoving)
	{
		if(neighbor == this || !state.getValue(OPENED_BY).byRedstone())
			return;
		List<BlockPos> cells = this.cells(level, state, pos);
		boolean powered = cells.stream().anyMatch(level::hasNeighborSignal);
		if(powered != state.getValue(BlockStateProperties.POWERED))
		{
			this.setAll(level, cells, BlockStateProperties.POWERED, powered);
			this.setAll(level, cells, BlockStateProperties.OPEN, powered);
		}
	}

	/** Changes the "opened_by" setting of the whole door to the value with that index. */
	public void setBlockStateValue(final Level level, final BlockState state, final BlockPos pos, final int value, @Nullable final Player player)
	{
		for(BlockPos cell : this.cells(level, state, pos))
			level.setBlock(cell, level.getBlockState(cell).setValue(OPENED_BY, OpenedBy.values()[value]), UPDATE_CLIENTS);
	}

	private <T extends Comparable<T>> void setAll(final Level level, final List<BlockPos> cells, final net.minecraft.world.level.block.state.properties.Property<T> property, final T value)
	{
		for(BlockPos cell : cells)
			level.setBlock(cell, level.getBlockState(cell).setValue(property, value), UPDATE_CLIENTS);
	}

	/** This leaf's cells, then its partner's when the double door is active. */
	private List<BlockPos> cells(final Level level, final BlockState state, final BlockPos pos)
	{
		List<BlockPos> out = new ArrayList<>();
		BlockPos zero = this.getZeroPos(state, pos);
		this.addCells(level, zero, state, out);
		Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
		boolean left = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
		BlockPos partner = zero.relative(left ? facing.getClockWise() : facing.getCounterClockWise(), this.getZSize());
		BlockState other = level.getBlockState(partner);
		if(this.doubleDoorActive && other.is(this) && other.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing
			&& other.getValue(BlockStateProperties.DOOR_HINGE) != state.getValue(BlockStateProperties.DOOR_HINGE)
			&& this.checkBlockAtPos(level, partner, true))
			this.addCells(level, partner, other, out);
		return out;
	}

	private void addCells(final Level level, final BlockPos zero, final BlockState state, final List<BlockPos> out)
	{
		Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
		boolean[][][] mask = this.hasBlockStatesAtPos();
		for(int x = 0; x < this.getXSize(); x++)
			for(int y = 0; y < this.getYSize(); y++)
				for(int z = 0; z < this.getZSize(); z++)
				{
					BlockPos cell = zero.relative(facing, x).above(y).relative(facing.getClockWise(), z);
					if(mask[x][y][z] && this.checkBlockAtPos(level, cell, false))
						out.add(cell);
				}
	}
}
