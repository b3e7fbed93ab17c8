// Stand-in for Minecraft's HopperBlockEntity: 5 slots and its menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No cooldown or item moving, unlike vanilla.
 */
public class HopperBlockEntity extends RandomizableContainerBlockEntity
{
	public HopperBlockEntity(final BlockPos pos, final BlockState state)
	{
		this(BlockEntityType.HOPPER, pos, state);
	}

	protected HopperBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state)
	{
		super(type, pos, state, 5);
	}

	@Override
	protected Component getDefaultName()
	{
		return Component.translatable("container.hopper");
	}

	@Override
	protected AbstractContainerMenu createMenu(final int containerId, final Inventory inventory)
	{
		return new HopperMenu(containerId, inventory, this);
	}
}
