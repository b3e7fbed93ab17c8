// Stand-in for NeoForge's InvWrapper: an item handler over a vanilla Container.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable
{
	private final Container inv;

	public InvWrapper(final Container inv)
	{
		this.inv = inv;
	}

	@Override
	public int getSlots()
	{
		return this.inv.getContainerSize();
	}

	@Override
	public ItemStack getStackInSlot(final int slot)
	{
		return this.inv.getItem(slot);
	}

	@Override
	public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate)
	{
		if(stack.isEmpty() || !this.inv.canPlaceItem(slot, stack))
			return stack;
		ItemStack existing = this.inv.getItem(slot);
		int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
		if(!existing.isEmpty())
		{
			if(!ItemStack.isSameItemSameComponents(stack, existing))
				return stack;
			room -= existing.getCount();
		}
		int moved = Math.min(Math.max(room, 0), stack.getCount());
		if(moved == 0)
			return stack;
		if(!simulate)
		{
			// A partly filled slot is grown in place without setItem, unlike NeoForge's
			// InvWrapper, which sets a new merged stack; a Container acting in setItem misses
			// these merges.
			if(existing.isEmpty())
				this.inv.setItem(slot, stack.copyWithCount(moved));
			else
				existing.grow(moved);
			this.inv.setChanged();
		}
		return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
	}

	@Override
	public ItemStack extractItem(final int slot, final int amount, final boolean simulate)
	{
		ItemStack existing = this.inv.getItem(slot);
		int taken = Math.min(amount, existing.getCount());
		if(existing.isEmpty() || taken <= 0)
			return ItemStack.EMPTY;
		if(simulate)
			return existing.copyWithCount(taken);
		ItemStack out = this.inv.removeItem(slot, taken);
		this.inv.setChanged();
		return out;
	}

	@Override
	public int getSlotLimit(final int slot)
	{
		return this.inv.getMaxStackSize();
	}

	@Override
	public boolean isItemValid(final int slot, final ItemStack stack)
	{
		return this.inv.canPlaceItem(slot, stack);
	}

	@Override
	public void setStackInSlot(final int slot, final ItemStack stack)
	{
		this.inv.setItem(slot, stack);
	}
}
