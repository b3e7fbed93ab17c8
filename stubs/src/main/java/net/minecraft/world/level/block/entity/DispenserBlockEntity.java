// Stand-in for Minecraft's DispenserBlockEntity: 9 slots and its menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends RandomizableContainerBlockEntity
{
	public DispenserBlockEntity(final BlockPos pos, final BlockState state)
	{
		this(BlockEntityType.DISPENSER, pos, state);
	}

	protected DispenserBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state)
	{
		super(type, pos, state, 9);
	}

	@Override
	protected Component getDefaultName()
	{
		return Component.translatable("container.dispenser");
	}

	@Override
	protected AbstractContainerMenu createMenu(final int containerId, final Inventory inventory)
	{
		return new DispenserMenu(containerId, inventory, this);
	}
}
