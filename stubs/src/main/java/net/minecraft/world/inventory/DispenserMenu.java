// Stand-in for Minecraft's DispenserMenu: 9 slots over a container, valid while the container is.
package net.minecraft.world.inventory;

import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public class DispenserMenu extends AbstractContainerMenu
{
	private final Container dispenser;

	public DispenserMenu(final int containerId, final Inventory inventory)
	{
		this(containerId, inventory, new SimpleContainer(9));
	}

	/**
	 * Unlike Minecraft, there is no container size check or startOpen call here.
	 */
	public DispenserMenu(final int containerId, final Inventory inventory, final Container container)
	{
		super(MenuType.GENERIC_3x3, containerId);
		this.dispenser = container;
		for(int i = 0; i < 9; i++)
			this.addSlot(new Slot(container, i, 0, 0));
		this.addPlayerSlots(inventory);
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return this.dispenser.stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		return this.quickMoveBetween(index, 9);
	}
}
