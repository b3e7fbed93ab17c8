// Stand-in for Create's VersionedInventoryWrapper: the item handler a vault hands out, over the given inventory.
package com.simibubi.create.foundation.blockEntity.behaviour.inventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Every call passes straight through, while Create's wrapper also keeps a version that rises with
 * each real change.
 */
public class VersionedInventoryWrapper implements IItemHandlerModifiable
{
	private final IItemHandlerModifiable inventory;

	public VersionedInventoryWrapper(final IItemHandlerModifiable inventory)
	{
		this.inventory = inventory;
	}

	@Override
	public int getSlots()
	{
		return this.inventory.getSlots();
	}

	@Override
	public ItemStack getStackInSlot(final int slot)
	{
		return this.inventory.getStackInSlot(slot);
	}

	@Override
	public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate)
	{
		return this.inventory.insertItem(slot, stack, simulate);
	}

	@Override
	public ItemStack extractItem(final int slot, final int amount, final boolean simulate)
	{
		return this.inventory.extractItem(slot, amount, simulate);
	}

	@Override
	public int getSlotLimit(final int slot)
	{
		return this.inventory.getSlotLimit(slot);
	}

	@Override
	public boolean isItemValid(final int slot, final ItemStack stack)
	{
		return this.inventory.isItemValid(slot, stack);
	}

	@Override
	public void setStackInSlot(final int slot, final ItemStack stack)
	{
		this.inventory.setStackInSlot(slot, stack);
	}
}
