// Stand-in for Minecraft's DoorBlock: two halves kept in step by shape updates, toggled by hand and by redstone.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;

public class DoorBlock extends Block
{
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
	public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
	public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

	private final BlockSetType type;

	public DoorBlock(final BlockSetType type, final Properties properties)
	{
		super(properties);
		this.type = type;
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
			.setValue(HINGE, DoorHingeSide.LEFT).setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(HALF, FACING, OPEN, HINGE, POWERED);
	}

	public BlockSetType type()
	{
		return this.type;
	}

	public static boolean isOpen(final BlockState state)
	{
		return state.getValue(OPEN);
	}

	/** The other half follows this one; a half without its partner becomes air. */
	@Override
	protected BlockState updateShape(final BlockState state, final Direction direction, final BlockState neighbor, final Level level, final BlockPos pos, final BlockPos neighborPos)
	{
		DoubleBlockHalf half = state.getValue(HALF);
		if((direction == Direction.UP || direction == Direction.DOWN) && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP))
			return neighbor.is(this) && neighbor.getValue(HALF) != half ? neighbor.setValue(HALF, half) : Blocks.AIR.defaultBlockState();
		return state;
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
	{
		if(!this.type.canOpenByHand())
			return InteractionResult.PASS;
		BlockState next = state.cycle(OPEN);
		// No game event is emitted here or in the other toggles, unlike vanilla.
		level.setBlock(pos, next, UPDATE_CLIENTS | UPDATE_IMMEDIATE);
		this.playSound(player, level, pos, next.getValue(OPEN));
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	public void setOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		if(state.is(this) && state.getValue(OPEN) != open)
		{
			level.setBlock(pos, state.setValue(OPEN, open), UPDATE_CLIENTS | UPDATE_IMMEDIATE);
			this.playSound(entity, level, pos, open);
		}
	}

	/** Power on either half opens the door, its loss closes it. */
	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighbor, final BlockPos fromPos, final boolean isMoving)
	{
		boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.relative(state.getValue(HALF) == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN));
		if(!this.defaultBlockState().is(neighbor) && powered != state.getValue(POWERED))
		{
			if(powered != state.getValue(OPEN))
				this.playSound(null, level, pos, powered);
			level.setBlock(pos, state.setValue(POWERED, powered).setValue(OPEN, powered), UPDATE_CLIENTS);
		}
	}

	private void playSound(@Nullable final Entity entity, final Level level, final BlockPos pos, final boolean open)
	{
		// Pitch is fixed at 1.0; vanilla varies it randomly between 0.9 and 1.0.
		level.playSound(entity instanceof Player player ? player : null, pos, open ? this.type.doorOpen() : this.type.doorClose(), SoundSource.BLOCKS, 1.0F, 1.0F);
	}
}
