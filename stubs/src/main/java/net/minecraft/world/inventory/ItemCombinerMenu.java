// Stand-in for Minecraft's ItemCombinerMenu: two input slots and a result slot, recomputed when an input changes.
package net.minecraft.world.inventory;

import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu
{
	protected final SimpleContainer resultSlots = new SimpleContainer(1);
	protected final Container inputSlots = new SimpleContainer(2)
	{
		@Override
		public void setChanged()
		{
			ItemCombinerMenu.this.slotsChanged(this);
		}
	};
	protected final Player player;

	protected ItemCombinerMenu(final MenuType<?> type, final int containerId, final Inventory inventory)
	{
		super(type, containerId);
		this.player = inventory.player;
		this.addSlot(new Slot(this.inputSlots, 0, 0, 0));
		this.addSlot(new Slot(this.inputSlots, 1, 0, 0));
		// Unlike Minecraft, pickup of the result is never checked, so no experience level cost
		// applies.
		this.addSlot(new Slot(this.resultSlots, 0, 0, 0)
		{
			@Override
			public boolean mayPlace(final ItemStack stack)
			{
				return false;
			}

			@Override
			public void onTake(final Player player, final ItemStack stack)
			{
				ItemCombinerMenu.this.onTake(player, stack);
			}
		});
		this.addPlayerSlots(inventory);
	}

	public abstract void createResult();

	/** Taking the result uses up both inputs. */
	protected void onTake(final Player player, final ItemStack stack)
	{
		this.inputSlots.setItem(0, ItemStack.EMPTY);
		this.inputSlots.setItem(1, ItemStack.EMPTY);
	}

	public int getResultSlot()
	{
		return 2;
	}

	@Override
	public void slotsChanged(final Container container)
	{
		if(container == this.inputSlots)
			this.createResult();
	}

	/**
	 * Always true; Minecraft checks the block and the player's distance.
	 */
	@Override
	public boolean stillValid(final Player player)
	{
		return true;
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		return this.quickMoveBetween(index, 3);
	}

	@Override
	public void removed(final Player player)
	{
		super.removed(player);
		for(int i = 0; i < 2; i++)
			if(!this.inputSlots.getItem(i).isEmpty())
				player.getInventory().add(this.inputSlots.removeItemNoUpdate(i));
	}
}
