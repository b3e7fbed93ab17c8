// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity container with a fixed number of slots and a menu.
package net.minecraft.world.level.block.entity;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider
{
	protected List<ItemStack> items;

	protected BaseContainerBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state, final int size)
	{
		super(type, pos, state);
		this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
	}

	protected abstract Component getDefaultName();

	protected abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory);

	@Override
	public Component getDisplayName()
	{
		// Always gives the default name; vanilla prefers a custom name when one is set.
		return this.getDefaultName();
	}

	@Override
	@Nullable
	public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory, final Player player)
	{
		// No lock check here; vanilla returns null when the lock key does not match.
		return this.createMenu(containerId, inventory);
	}

	@Override
	protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries)
	{
		Collections.fill(this.items, ItemStack.EMPTY);
		ContainerHelper.loadAllItems(tag, this.items, registries);
	}

	@Override
	protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries)
	{
		ContainerHelper.saveAllItems(tag, this.items, registries);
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
		return this.items.get(slot);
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
		// The stack is not trimmed to the slot maximum, unlike vanilla.
		this.items.set(slot, stack);
		this.setChanged();
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return Container.stillValidBlockEntity(this, player);
	}

	@Override
	public void clearContent()
	{
		Collections.fill(this.items, ItemStack.EMPTY);
	}
}
