// Stand-in for Minecraft's Inventory: 36 main slots (the first 9 the hotbar), 4 armor slots and the offhand (slot 40).
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.world.*;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container
{
	public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
	public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
	public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
	public static final int SLOT_OFFHAND = 40;
	private final List<List<ItemStack>> compartments = List.of(this.items, this.armor, this.offhand);
	public int selected;
	public final Player player;

	public Inventory(final Player player)
	{
		this.player = player;
	}

	public ItemStack getSelected()
	{
		return this.items.get(this.selected);
	}

	private List<ItemStack> list(final int slot)
	{
		return slot < 36 ? this.items : slot < SLOT_OFFHAND ? this.armor : this.offhand;
	}

	private int index(final int slot)
	{
		return slot < 36 ? slot : slot < SLOT_OFFHAND ? slot - 36 : slot - SLOT_OFFHAND;
	}

	/** Merges the stack into matching stacks, then empty slots; true when all of it fit. */
	public boolean add(final ItemStack stack)
	{
		// Minecraft tries the selected and offhand slots first and sends damaged items to an empty
		// slot, but this stub scans only the 36 main slots.
		for(int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
			for(int i = 0; i < this.items.size() && !stack.isEmpty(); i++)
			{
				ItemStack there = this.items.get(i);
				if(pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack))
				{
					int n = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
					there.grow(n);
					stack.shrink(n);
				}
				else if(pass == 1 && there.isEmpty())
					this.items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
			}
		return stack.isEmpty();
	}

	public void tick()
	{
		// Minecraft passes each stack's index within its own list, so armor and offhand restart at
		// 0; this stub passes the slot number from 0 to 40.
		for(int i = 0; i < this.getContainerSize(); i++)
		{
			ItemStack stack = this.getItem(i);
			if(!stack.isEmpty())
				stack.inventoryTick(this.player.level(), this.player, i, i == this.selected);
		}
	}

	@Override
	public int getContainerSize()
	{
		return SLOT_OFFHAND + 1;
	}

	@Override
	public boolean isEmpty()
	{
		return this.compartments.stream().allMatch(list -> list.stream().allMatch(ItemStack::isEmpty));
	}

	@Override
	public ItemStack getItem(final int slot)
	{
		return this.list(slot).get(this.index(slot));
	}

	@Override
	public ItemStack removeItem(final int slot, final int amount)
	{
		return ContainerHelper.removeItem(this.list(slot), this.index(slot), amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(final int slot)
	{
		ItemStack taken = this.getItem(slot);
		this.setItem(slot, ItemStack.EMPTY);
		return taken;
	}

	@Override
	public void setItem(final int slot, final ItemStack stack)
	{
		this.list(slot).set(this.index(slot), stack);
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return true;
	}

	@Override
	public void clearContent()
	{
		this.compartments.forEach(list -> Collections.fill(list, ItemStack.EMPTY));
	}
}
