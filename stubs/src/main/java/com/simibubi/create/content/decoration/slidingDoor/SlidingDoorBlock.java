// Stand-in for Create's SlidingDoorBlock: only what Locks' door compatibility calls.
package com.simibubi.create.content.decoration.slidingDoor;

import javax.annotation.Nullable;

import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.loading.LoadingModList;

/** A sliding door: setting one leaf slides both its halves and the leaf of opposite hinge beside it. */
public class SlidingDoorBlock extends DoorBlock
{
	/** Registered only while Create is installed. */
	public static final Block ANDESITE_DOOR = register(new SlidingDoorBlock(BlockSetType.OAK, BlockBehaviour.Properties.of()));

	public SlidingDoorBlock(final BlockSetType type, final Properties properties)
	{
		super(type, properties);
	}

	private static Block register(final Block block)
	{
		return LoadingModList.get().getModFileById("create") == null ? block : Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "andesite_door"), block);
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
	{
		this.setOpen(player, level, state, pos, !state.getValue(OPEN));
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public void setOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		Direction facing = state.getValue(FACING);
		BlockPos side = pos.relative(state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise());
		BlockState other = level.getBlockState(side);
		this.slide(entity, level, state, pos, open);
		if(other.is(this) && other.getValue(FACING) == facing && other.getValue(HINGE) != state.getValue(HINGE))
			this.slide(entity, level, other, side, open);
	}

	private void slide(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		super.setOpen(entity, level, state, pos, open);
		BlockPos half = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
		super.setOpen(entity, level, level.getBlockState(half), half, open);
	}
}
