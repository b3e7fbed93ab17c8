// Stand-in for Minecraft's CompoundContainer: two containers seen as one (a double chest).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft, which routes canPlaceItem to the half that holds the slot and takes
 * getMaxStackSize from the first half, this stub inherits the interface defaults: any stack is
 * accepted and the limit is 64.
 */
public class CompoundContainer implements Container
{
	private final Container container1;
	private final Container container2;

	public CompoundContainer(final Container container1, final Container container2)
	{
		this.container1 = container1;
		this.container2 = container2;
	}

	public boolean contains(final Container container)
	{
		return this.container1 == container || this.container2 == container;
	}

	@Override
	public int getContainerSize()
	{
		return this.container1.getContainerSize() + this.container2.getContainerSize();
	}

	@Override
	public boolean isEmpty()
	{
		return this.container1.isEmpty() && this.container2.isEmpty();
	}

	@Override
	public ItemStack getItem(final int slot)
	{
		int first = this.container1.getContainerSize();
		return slot >= first ? this.container2.getItem(slot - first) : this.container1.getItem(slot);
	}

	@Override
	public ItemStack removeItem(final int slot, final int amount)
	{
		int first = this.container1.getContainerSize();
		return slot >= first ? this.container2.removeItem(slot - first, amount) : this.container1.removeItem(slot, amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(final int slot)
	{
		int first = this.container1.getContainerSize();
		return slot >= first ? this.container2.removeItemNoUpdate(slot - first) : this.container1.removeItemNoUpdate(slot);
	}

	@Override
	public void setItem(final int slot, final ItemStack stack)
	{
		int first = this.container1.getContainerSize();
		if(slot >= first)
			this.container2.setItem(slot - first, stack);
		else
			this.container1.setItem(slot, stack);
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return this.container1.stillValid(player) && this.container2.stillValid(player);
	}

	@Override
	public void setChanged()
	{
		this.container1.setChanged();
		this.container2.setChanged();
	}

	@Override
	public void clearContent()
	{
		this.container1.clearContent();
		this.container2.clearContent();
	}
}
