// Stand-in for Minecraft's HopperMenu: 5 slots over a container, valid while the container is.
package net.minecraft.world.inventory;

import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public class HopperMenu extends AbstractContainerMenu
{
	private final Container hopper;

	public HopperMenu(final int containerId, final Inventory inventory)
	{
		this(containerId, inventory, new SimpleContainer(5));
	}

	/**
	 * Unlike Minecraft, there is no container size check or startOpen call here.
	 */
	public HopperMenu(final int containerId, final Inventory inventory, final Container container)
	{
		super(MenuType.HOPPER, containerId);
		this.hopper = container;
		for(int i = 0; i < 5; i++)
			this.addSlot(new Slot(container, i, 0, 0));
		this.addPlayerSlots(inventory);
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return this.hopper.stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		return this.quickMoveBetween(index, 5);
	}
}
