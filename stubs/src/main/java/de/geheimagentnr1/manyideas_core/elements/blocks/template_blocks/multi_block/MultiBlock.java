// Stand-in for ManyIdeas' MultiBlock: only what Locks' door compatibility calls.
package de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.multi_block;

import net.minecraft.core.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.*;

/**
 * A block built of x*y*z cells; each cell's state holds its offset from the zero cell, x along
 * the facing, y up and z toward the facing's clockwise side.
 */
public abstract class MultiBlock extends Block
{
	public static final IntegerProperty X = IntegerProperty.create("x", 0, 3);
	public static final IntegerProperty Y = IntegerProperty.create("y", 0, 3);
	public static final IntegerProperty Z = IntegerProperty.create("z", 0, 3);

	protected MultiBlock(final Properties properties)
	{
		super(properties);
	}

	protected abstract int getXSize();

	protected abstract int getYSize();

	protected abstract int getZSize();

	/** Which cells of the box are part of the block: all of them. */
	protected boolean[][][] hasBlockStatesAtPos()
	{
		boolean[][][] mask = new boolean[this.getXSize()][this.getYSize()][this.getZSize()];
		for(boolean[][] plane : mask)
			for(boolean[] row : plane)
				java.util.Arrays.fill(row, true);
		return mask;
	}

	protected BlockPos getZeroPos(final BlockState state, final BlockPos pos)
	{
		Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
		return pos.relative(facing, -state.getValue(X)).below(state.getValue(Y)).relative(facing.getClockWise(), -state.getValue(Z));
	}

	protected boolean checkBlockAtPos(final Level level, final BlockPos pos, final boolean isZeroPos)
	{
		BlockState state = level.getBlockState(pos);
		return state.is(this) && (!isZeroPos || state.getValue(X) == 0 && state.getValue(Y) == 0 && state.getValue(Z) == 0);
	}
}
