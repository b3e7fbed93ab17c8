// Stand-in for Create's ItemVaultBlockEntity: one block of a vault. Each block keeps its own slots; the controller
// (the vault's minimum corner) hands out all of them as one inventory.
package com.simibubi.create.content.logistics.vault;

import java.util.*;

import javax.annotation.Nullable;

import com.simibubi.create.Create;
import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.foundation.blockEntity.behaviour.inventory.VersionedInventoryWrapper;

import net.minecraft.core.*;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.*;
import net.neoforged.neoforge.items.*;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class ItemVaultBlockEntity extends BlockEntity
{
	private static final int SLOTS_PER_BLOCK = 20;

	/** The item handler handed out for every block of the vault; rebuilt after the vault changes shape. */
	@Nullable
	protected IItemHandler itemCapability;
	/** The controller's position, or null when this block is the controller. */
	@Nullable
	protected BlockPos controller;
	protected int radius = 1;
	protected int length = 1;
	protected final IItemHandlerModifiable inventory = new InvWrapper(new SimpleContainer(SLOTS_PER_BLOCK));

	public ItemVaultBlockEntity(final BlockPos pos, final BlockState state)
	{
		super(Create.ITEM_VAULT_BE.get(), pos, state);
	}

	public static void registerCapabilities(final RegisterCapabilitiesEvent event)
	{
		event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) ->
		{
			if(!(be instanceof ItemVaultBlockEntity vault))
				return null;
			vault.initCapability();
			return vault.itemCapability;
		}, Create.ITEM_VAULT.get());
	}

	public boolean isController()
	{
		return this.controller == null || this.controller.equals(this.worldPosition);
	}

	@Nullable
	public ItemVaultBlockEntity getControllerBE()
	{
		if(this.isController())
			return this;
		return this.level != null && this.level.getBlockEntity(this.controller) instanceof ItemVaultBlockEntity vault ? vault : null;
	}

	/** Makes this block a part of the vault whose controller is given (null: this block), dropping the old handler. */
	public void joinVault(@Nullable final BlockPos controller, final int radius, final int length)
	{
		this.controller = controller;
		this.radius = radius;
		this.length = length;
		this.itemCapability = null;
		this.setChanged();
	}

	/** The positions of the vault this block controls, the length running along the block's axis. */
	public List<BlockPos> parts()
	{
		boolean alongX = this.getBlockState().getValue(ItemVaultBlock.HORIZONTAL_AXIS) == Direction.Axis.X;
		List<BlockPos> parts = new ArrayList<>();
		for(int along = 0; along < this.length; along++)
			for(int across = 0; across < this.radius; across++)
				for(int up = 0; up < this.radius; up++)
					parts.add(this.worldPosition.offset(alongX ? along : across, up, alongX ? across : along));
		return parts;
	}

	protected void initCapability()
	{
		if(this.itemCapability != null)
			return;
		if(!this.isController())
		{
			ItemVaultBlockEntity controllerBE = this.getControllerBE();
			if(controllerBE != null)
			{
				controllerBE.initCapability();
				this.itemCapability = controllerBE.itemCapability;
			}
			return;
		}
		List<IItemHandlerModifiable> inventories = new ArrayList<>();
		for(BlockPos pos : this.parts())
			if(ConnectivityHandler.partAt(this.getType(), this.level, pos) instanceof ItemVaultBlockEntity part)
				inventories.add(part.inventory);
		this.itemCapability = new VersionedInventoryWrapper(new Combined(inventories));
	}

	/** The slots of several blocks in a row. */
	private record Combined(List<IItemHandlerModifiable> parts) implements IItemHandlerModifiable
	{
		@Override
		public int getSlots()
		{
			return this.parts.size() * SLOTS_PER_BLOCK;
		}

		private IItemHandlerModifiable part(final int slot)
		{
			return this.parts.get(slot / SLOTS_PER_BLOCK);
		}

		@Override
		public ItemStack getStackInSlot(final int slot)
		{
			return this.part(slot).getStackInSlot(slot % SLOTS_PER_BLOCK);
		}

		@Override
		public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate)
		{
			return this.part(slot).insertItem(slot % SLOTS_PER_BLOCK, stack, simulate);
		}

		@Override
		public ItemStack extractItem(final int slot, final int amount, final boolean simulate)
		{
			return this.part(slot).extractItem(slot % SLOTS_PER_BLOCK, amount, simulate);
		}

		@Override
		public int getSlotLimit(final int slot)
		{
			return this.part(slot).getSlotLimit(slot % SLOTS_PER_BLOCK);
		}

		@Override
		public boolean isItemValid(final int slot, final ItemStack stack)
		{
			return this.part(slot).isItemValid(slot % SLOTS_PER_BLOCK, stack);
		}

		@Override
		public void setStackInSlot(final int slot, final ItemStack stack)
		{
			this.part(slot).setStackInSlot(slot % SLOTS_PER_BLOCK, stack);
		}
	}
}
