package ralderia.locks.common.service;

import java.util.function.BooleanSupplier;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * An item handler that asks on every access whether its container is still usable: while it is
 * locked, or no longer valid, the handler shows empty slots and accepts and yields nothing.
 */
public final class GuardedItemHandler implements IItemHandler
{
	private final IItemHandler inner;
	private final BooleanSupplier locked;
	private final BooleanSupplier valid;

	public GuardedItemHandler(final IItemHandler inner, final BooleanSupplier locked, final BooleanSupplier valid)
	{
		this.inner = inner;
		this.locked = locked;
		this.valid = valid;
	}

	private boolean blocked()
	{
		return !this.valid.getAsBoolean() || this.locked.getAsBoolean();
	}

	@Override
	public int getSlots()
	{
		return this.inner.getSlots();
	}

	@Override
	public ItemStack getStackInSlot(final int slot)
	{
		return this.blocked() ? ItemStack.EMPTY : this.inner.getStackInSlot(slot);
	}

	@Override
	public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate)
	{
		return this.blocked() ? stack : this.inner.insertItem(slot, stack, simulate);
	}

	@Override
	public ItemStack extractItem(final int slot, final int amount, final boolean simulate)
	{
		return this.blocked() ? ItemStack.EMPTY : this.inner.extractItem(slot, amount, simulate);
	}

	@Override
	public int getSlotLimit(final int slot)
	{
		return this.inner.getSlotLimit(slot);
	}

	@Override
	public boolean isItemValid(final int slot, final ItemStack stack)
	{
		return !this.blocked() && this.inner.isItemValid(slot, stack);
	}
}
