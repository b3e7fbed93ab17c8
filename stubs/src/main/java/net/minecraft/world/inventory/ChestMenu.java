// Stand-in for Minecraft's ChestMenu: rows of nine slots over a container, valid while the container is.
package net.minecraft.world.inventory;

import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu
{
	private final Container container;
	private final int containerRows;

	/**
	 * Unlike Minecraft's ChestMenu, this stub neither checks the container size nor calls
	 * startOpen on it, and places every slot at 0, 0.
	 */
	public ChestMenu(final MenuType<?> type, final int containerId, final Inventory inventory, final Container container, final int rows)
	{
		super(type, containerId);
		this.container = container;
		this.containerRows = rows;
		for(int i = 0; i < rows * 9; i++)
			this.addSlot(new Slot(container, i, 0, 0));
		this.addPlayerSlots(inventory);
	}

	public static ChestMenu threeRows(final int containerId, final Inventory inventory)
	{
		return threeRows(containerId, inventory, new SimpleContainer(27));
	}

	public static ChestMenu threeRows(final int containerId, final Inventory inventory, final Container container)
	{
		return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, container, 3);
	}

	public static ChestMenu sixRows(final int containerId, final Inventory inventory)
	{
		return sixRows(containerId, inventory, new SimpleContainer(54));
	}

	public static ChestMenu sixRows(final int containerId, final Inventory inventory, final Container container)
	{
		return new ChestMenu(MenuType.GENERIC_9x6, containerId, inventory, container, 6);
	}

	public Container getContainer()
	{
		return this.container;
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return this.container.stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		return this.quickMoveBetween(index, this.containerRows * 9);
	}
}
