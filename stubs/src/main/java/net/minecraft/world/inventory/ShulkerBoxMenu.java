// Stand-in for Minecraft's ShulkerBoxMenu: 27 slots over a container, valid while the container is.
package net.minecraft.world.inventory;

import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public class ShulkerBoxMenu extends AbstractContainerMenu
{
	private final Container container;

	public ShulkerBoxMenu(final int containerId, final Inventory inventory)
	{
		this(containerId, inventory, new SimpleContainer(27));
	}

	public ShulkerBoxMenu(final int containerId, final Inventory inventory, final Container container)
	{
		super(MenuType.SHULKER_BOX, containerId);
		this.container = container;
		// Plain slots accept shulker boxes too; Minecraft's shulker box slots refuse them.
		for(int i = 0; i < 27; i++)
			this.addSlot(new Slot(container, i, 0, 0));
		this.addPlayerSlots(inventory);
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return this.container.stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		return this.quickMoveBetween(index, 27);
	}
}
