// Stand-in for the door logic Dramatic Doors' short and tall doors share: only what Locks' door compatibility calls.
package com.fizzware.dramaticdoors.neoforge.blocks;

import javax.annotation.Nullable;

import net.minecraft.core.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.loading.LoadingModList;

/**
 * A door leaf {@link #parts()} blocks high. A hand use opens the mirrored leaf beside it first
 * ({@code tryOpenDoubleDoor}), then toggles this one; a signal at any of its blocks opens it;
 * tooth doors toggle on a scheduled tick while Blueprint is installed.
 */
public abstract class DramaticDoorBlock extends Block
{
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
	public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	private final BlockSetType type;
	private final boolean tooth;

	protected DramaticDoorBlock(final BlockSetType type, final boolean tooth, final Properties properties)
	{
		super(properties);
		this.type = type;
		this.tooth = tooth;
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
			.setValue(HINGE, DoorHingeSide.LEFT).setValue(POWERED, false));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(FACING, OPEN, HINGE, POWERED);
	}

	public BlockSetType type()
	{
		return this.type;
	}

	protected abstract int parts();

	/** The block's place in its leaf, 0 at the bottom. */
	protected int part(final BlockState state)
	{
		return 0;
	}

	public abstract void setOpen(@Nullable Entity entity, Level level, BlockState state, BlockPos pos, boolean open);

	protected abstract void toggleDoor(Level level, BlockPos pos, boolean open);

	protected abstract void tryOpenDoubleDoor(Level level, BlockState state, BlockPos pos);

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
	{
		if(!this.type.canOpenByHand())
			return InteractionResult.PASS;
		this.tryOpenDoubleDoor(level, state, pos);
		this.toggleDoor(level, pos, !state.getValue(OPEN));
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighbor, final BlockPos fromPos, final boolean isMoving)
	{
		if(neighbor == this)
			return;
		BlockPos lower = pos.below(this.part(state));
		boolean powered = false;
		for(int i = 0; i < this.parts(); i++)
			powered |= level.hasNeighborSignal(lower.above(i));
		if(powered != state.getValue(POWERED))
			this.write(level, pos, powered, powered);
	}

	@Override
	protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random)
	{
		if(this.tooth && LoadingModList.get().getModFileById("blueprint") != null)
			this.toggleDoor(level, pos, !state.getValue(OPEN));
	}

	/** Sets OPEN on every block of the leaf at {@code pos}. */
	protected void write(final Level level, final BlockPos pos, final boolean open)
	{
		BlockState state = level.getBlockState(pos);
		if(state.is(this))
			this.write(level, pos, open, state.getValue(POWERED));
	}

	private void write(final Level level, final BlockPos pos, final boolean open, final boolean powered)
	{
		BlockPos lower = pos.below(this.part(level.getBlockState(pos)));
		for(int i = 0; i < this.parts(); i++)
		{
			BlockState part = level.getBlockState(lower.above(i));
			if(part.is(this))
				level.setBlock(lower.above(i), part.setValue(OPEN, open).setValue(POWERED, powered), UPDATE_CLIENTS);
		}
	}

	/** Opens the matching leaf beside this one, mirrored across the hinge-free edge. */
	protected void openMirror(final Level level, final BlockState state, final BlockPos pos)
	{
		Direction facing = state.getValue(FACING);
		BlockPos mirrorPos = pos.relative(state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise());
		BlockPos target = this.part(state) > 0 ? mirrorPos.below() : mirrorPos;
		BlockState mirror = level.getBlockState(target);
		if(mirror.is(this) && mirror.getValue(FACING) == facing && !mirror.getValue(POWERED)
			&& mirror.getValue(OPEN) == state.getValue(OPEN) && mirror.getValue(HINGE) != state.getValue(HINGE))
			this.toggleDoor(level, target, !mirror.getValue(OPEN));
	}
}
