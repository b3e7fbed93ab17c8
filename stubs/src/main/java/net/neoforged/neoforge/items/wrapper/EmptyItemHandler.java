// Stand-in for NeoForge's EmptyItemHandler: no slots, takes and gives nothing.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class EmptyItemHandler implements IItemHandlerModifiable
{
	public static final EmptyItemHandler INSTANCE = new EmptyItemHandler();

	@Override
	public int getSlots()
	{
		return 0;
	}

	@Override
	public ItemStack getStackInSlot(final int slot)
	{
		return ItemStack.EMPTY;
	}

	@Override
	public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate)
	{
		return stack;
	}

	@Override
	public ItemStack extractItem(final int slot, final int amount, final boolean simulate)
	{
		return ItemStack.EMPTY;
	}

	@Override
	public int getSlotLimit(final int slot)
	{
		return 0;
	}

	@Override
	public boolean isItemValid(final int slot, final ItemStack stack)
	{
		return false;
	}

	@Override
	public void setStackInSlot(final int slot, final ItemStack stack) {}
}
