// Stand-in for MCW Doors' GarageDoor: only what Locks' door compatibility calls, acting as the installed version (1.1.5 or 1.1.2).
package com.mcwdoors.kikoz.objects;

import java.util.Locale;

import net.minecraft.core.*;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.loading.LoadingModList;

/**
 * 1.1.5 ("retracting"): a row of TOP blocks; closing fills the air below each top with MIDDLE
 * blocks, opening removes them, and adjacent tops follow. 1.1.2 ("persistent"): TOP, MIDDLE and
 * BOTTOM blocks stay and flip OPEN together with every connected block of the same facing.
 */
public class GarageDoor extends Block
{
	public enum Part implements StringRepresentable
	{
		TOP, MIDDLE, BOTTOM;

		@Override
		public String getSerializedName()
		{
			return this.name().toLowerCase(Locale.ROOT);
		}
	}

	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
	public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

	private static final Direction[] HORIZONTAL = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

	private final boolean retracting;

	public GarageDoor(final Properties properties)
	{
		super(properties);
		var mod = LoadingModList.get().getModFileById("mcwdoors");
		this.retracting = mod != null && "1.1.5".equals(mod.getMods().get(0).getVersion().toString());
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false).setValue(POWERED, false).setValue(PART, Part.TOP));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(FACING, OPEN, POWERED, PART);
	}

	/** Holding the door's own item places blocks; anything else toggles the door. */
	@Override
	protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit)
	{
		if(!stack.isEmpty() && stack.getItem() == this.asItem())
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		this.operate(level, pos, !state.getValue(OPEN), state.getValue(FACING));
		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	/** A changed signal (at the block, or below it in 1.1.5, above it in 1.1.2) is stored and drives the door. */
	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighbor, final BlockPos fromPos, final boolean isMoving)
	{
		boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(this.retracting ? pos.below() : pos.above());
		if(powered == state.getValue(POWERED))
			return;
		level.setBlock(pos, state.setValue(POWERED, powered), UPDATE_CLIENTS);
		this.operate(level, pos, powered, state.getValue(FACING));
	}

	private void operate(final Level level, final BlockPos pos, final boolean open, final Direction facing)
	{
		if(this.retracting)
			this.toggleDoor(level, pos, open, facing);
		else
			this.garageDoor(level, pos, open, facing);
	}

	/** 1.1.5: sets the top of this column, fills or clears below it, then toggles adjacent tops that differ. */
	private void toggleDoor(final Level level, final BlockPos pos, final boolean open, final Direction side)
	{
		BlockPos top = pos;
		while(level.getBlockState(top.above()).is(this))
			top = top.above();
		BlockState state = level.getBlockState(top);
		if(!state.is(this))
			return;
		level.setBlock(top, state.setValue(OPEN, open), UPDATE_CLIENTS);
		for(BlockPos at = top.below(); open ? level.getBlockState(at).is(this) : level.isInWorldBounds(at) && level.getBlockState(at).isAir(); at = at.below())
			level.setBlock(at, open ? Blocks.AIR.defaultBlockState() : this.defaultBlockState().setValue(PART, Part.MIDDLE).setValue(FACING, side), UPDATE_CLIENTS);
		for(Direction dir : HORIZONTAL)
		{
			BlockState other = level.getBlockState(top.relative(dir));
			if(other.is(this) && other.getValue(OPEN) != open)
				this.toggleDoor(level, top.relative(dir), open, side);
		}
	}

	/** 1.1.2: sets a block of this facing whose OPEN differs, then goes on into its 26 neighbours. */
	private void garageDoor(final Level level, final BlockPos pos, final boolean open, final Direction side)
	{
		BlockState state = level.getBlockState(pos);
		if(!state.is(this) || state.getValue(OPEN) == open || state.getValue(FACING) != side)
			return;
		level.setBlock(pos, state.setValue(OPEN, open), UPDATE_CLIENTS);
		for(int dx = -1; dx <= 1; dx++)
			for(int dy = -1; dy <= 1; dy++)
				for(int dz = -1; dz <= 1; dz++)
					if(dx != 0 || dy != 0 || dz != 0)
						this.garageDoor(level, pos.offset(dx, dy, dz), open, side);
	}

	/** 1.1.2: sets one block. */
	public void openDoor(final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		if(state.is(this) && state.getValue(OPEN) != open)
			level.setBlock(pos, state.setValue(OPEN, open), UPDATE_CLIENTS);
	}
}
