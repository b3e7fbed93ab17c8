// Stand-in for Minecraft's BarrelBlockEntity: 27 slots and its menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends RandomizableContainerBlockEntity
{
	public BarrelBlockEntity(final BlockPos pos, final BlockState state)
	{
		this(BlockEntityType.BARREL, pos, state);
	}

	protected BarrelBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state)
	{
		super(type, pos, state, 27);
	}

	@Override
	protected Component getDefaultName()
	{
		return Component.translatable("container.barrel");
	}

	@Override
	protected AbstractContainerMenu createMenu(final int containerId, final Inventory inventory)
	{
		return ChestMenu.threeRows(containerId, inventory, this);
	}
}
