// Stand-in for Minecraft's InventoryMenu: the player's own menu, open whenever no other is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu
{
	public InventoryMenu(final Inventory inventory)
	{
		super(null, 0);
		this.addPlayerSlots(inventory);
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return true;
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		return ItemStack.EMPTY;
	}
}
