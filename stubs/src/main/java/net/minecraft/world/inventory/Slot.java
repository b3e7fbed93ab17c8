// Stand-in for Minecraft's Slot: one slot of a container shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot
{
	private final int slot;
	public final Container container;
	public int index;
	public final int x;
	public final int y;

	public Slot(final Container container, final int slot, final int x, final int y)
	{
		this.container = container;
		this.slot = slot;
		this.x = x;
		this.y = y;
	}

	public int getContainerSlot()
	{
		return this.slot;
	}

	public ItemStack getItem()
	{
		return this.container.getItem(this.slot);
	}

	public boolean hasItem()
	{
		return !this.getItem().isEmpty();
	}

	public void set(final ItemStack stack)
	{
		this.container.setItem(this.slot, stack);
		this.setChanged();
	}

	public void setChanged()
	{
		this.container.setChanged();
	}

	public ItemStack remove(final int amount)
	{
		return this.container.removeItem(this.slot, amount);
	}

	public boolean mayPlace(final ItemStack stack)
	{
		return true;
	}

	public boolean mayPickup(final Player player)
	{
		return true;
	}

	public void onTake(final Player player, final ItemStack stack)
	{
		this.setChanged();
	}

	public int getMaxStackSize(final ItemStack stack)
	{
		return Math.min(this.container.getMaxStackSize(), stack.getMaxStackSize());
	}
}
