// Stand-in for Minecraft's SimpleContainer: a plain list of slots.
package net.minecraft.world;

import java.util.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container
{
	private final List<ItemStack> items;

	public SimpleContainer(final int size)
	{
		this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
	}

	public SimpleContainer(final ItemStack... items)
	{
		this.items = new ArrayList<>(List.of(items));
	}

	public List<ItemStack> getItems()
	{
		return this.items;
	}

	@Override
	public int getContainerSize()
	{
		return this.items.size();
	}

	@Override
	public boolean isEmpty()
	{
		return this.items.stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(final int slot)
	{
		return slot >= 0 && slot < this.items.size() ? this.items.get(slot) : ItemStack.EMPTY;
	}

	@Override
	public ItemStack removeItem(final int slot, final int amount)
	{
		ItemStack taken = ContainerHelper.removeItem(this.items, slot, amount);
		if(!taken.isEmpty())
			this.setChanged();
		return taken;
	}

	@Override
	public ItemStack removeItemNoUpdate(final int slot)
	{
		ItemStack taken = this.items.get(slot);
		this.items.set(slot, ItemStack.EMPTY);
		return taken;
	}

	@Override
	public void setItem(final int slot, final ItemStack stack)
	{
		// Minecraft trims the stack to the container's maximum stack size here, but this stub
		// keeps any count.
		this.items.set(slot, stack);
		this.setChanged();
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return true;
	}

	@Override
	public void clearContent()
	{
		Collections.fill(this.items, ItemStack.EMPTY);
		this.setChanged();
	}
}
