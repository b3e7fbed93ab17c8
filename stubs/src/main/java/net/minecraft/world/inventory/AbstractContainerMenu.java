// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots, the carried stack and plain click handling.
package net.minecraft.world.inventory;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu
{
	public final List<Slot> slots = new ArrayList<>();
	private final List<DataSlot> dataSlots = new ArrayList<>();
	@Nullable
	private final MenuType<?> menuType;
	public final int containerId;
	private ItemStack carried = ItemStack.EMPTY;

	protected AbstractContainerMenu(@Nullable final MenuType<?> menuType, final int containerId)
	{
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType()
	{
		if(this.menuType == null)
			throw new UnsupportedOperationException("Unable to construct this menu by type");
		return this.menuType;
	}

	protected Slot addSlot(final Slot slot)
	{
		slot.index = this.slots.size();
		this.slots.add(slot);
		return slot;
	}

	protected DataSlot addDataSlot(final DataSlot slot)
	{
		this.dataSlots.add(slot);
		return slot;
	}

	/** The player's 27 inventory slots, then the 9 hotbar slots. */
	protected void addPlayerSlots(final Inventory inventory)
	{
		for(int i = 9; i < 36; i++)
			this.addSlot(new Slot(inventory, i, 0, 0));
		for(int i = 0; i < 9; i++)
			this.addSlot(new Slot(inventory, i, 0, 0));
	}

	public Slot getSlot(final int index)
	{
		return this.slots.get(index);
	}

	public ItemStack getCarried()
	{
		return this.carried;
	}

	public void setCarried(final ItemStack stack)
	{
		this.carried = stack;
	}

	public abstract boolean stillValid(Player player);

	public abstract ItemStack quickMoveStack(Player player, int index);

	public boolean clickMenuButton(final Player player, final int id)
	{
		return false;
	}

	public void slotsChanged(final Container container) {}

	public void broadcastChanges() {}

	/** Closing gives the carried stack back to the player. */
	public void removed(final Player player)
	{
		if(!this.carried.isEmpty())
			player.getInventory().add(this.carried);
		this.carried = ItemStack.EMPTY;
	}

	/** QUICK_MOVE moves the slot's stack across; PICKUP swaps the slot's stack with the carried one. */
	public void clicked(final int slotId, final int button, final ClickType clickType, final Player player)
	{
		// Minecraft's PICKUP merges matching stacks, splits on right-click and respects slot
		// limits, and its other click types also act; this stub swaps whole stacks, ignores the
		// button and does nothing for other types.
		if(slotId < 0 || slotId >= this.slots.size())
			return;
		Slot slot = this.slots.get(slotId);
		if(clickType == ClickType.QUICK_MOVE)
			this.quickMoveStack(player, slotId);
		else if(clickType == ClickType.PICKUP && slot.mayPickup(player) && (this.carried.isEmpty() || slot.mayPlace(this.carried)))
		{
			ItemStack inSlot = slot.getItem();
			slot.set(this.carried);
			this.carried = inSlot;
			if(!inSlot.isEmpty())
				slot.onTake(player, inSlot);
		}
		this.broadcastChanges();
	}

	/** Moves as much of the stack as fits into slots [start, end), merging first; true if anything moved. */
	protected boolean moveItemStackTo(final ItemStack stack, final int start, final int end, final boolean reverse)
	{
		boolean moved = false;
		// Minecraft fills only the first empty slot that accepts the stack and merges only
		// stackable items, but this stub keeps filling empty slots.
		for(int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
			for(int k = 0; k < end - start && !stack.isEmpty(); k++)
			{
				Slot slot = this.slots.get(reverse ? end - 1 - k : start + k);
				ItemStack there = slot.getItem();
				if(pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack))
				{
					int n = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
					if(n > 0)
					{
						there.grow(n);
						stack.shrink(n);
						slot.setChanged();
						moved = true;
					}
				}
				else if(pass == 1 && there.isEmpty() && slot.mayPlace(stack))
				{
					slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
					moved = true;
				}
			}
		return moved;
	}

	/** The usual shift-click between the menu's own slots [0, size) and the player's slots after them. */
	protected ItemStack quickMoveBetween(final int index, final int size)
	{
		Slot slot = this.slots.get(index);
		if(!slot.hasItem())
			return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack copy = stack.copy();
		if(index < size ? !this.moveItemStackTo(stack, size, this.slots.size(), true) : !this.moveItemStackTo(stack, 0, size, false))
			return ItemStack.EMPTY;
		slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
		return copy;
	}
}
