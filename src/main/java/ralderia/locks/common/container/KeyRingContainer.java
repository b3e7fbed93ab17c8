package ralderia.locks.common.container;

import java.util.function.Consumer;

import ralderia.locks.common.init.LocksMenuTypes;
import ralderia.locks.common.item.KeyRingItem;
import ralderia.locks.common.storage.KeyRingInventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The key ring's menu: rows of nine slots that take keys only, above the player's inventory. */
public class KeyRingContainer extends AbstractContainerMenu
{
	/** Where the ring sits in its holder's inventory; the menu stays valid only while it stays there. */
	public record Location(int slot)
	{
		public static Location hand(final Player player, final InteractionHand hand)
		{
			return new Location(hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : Inventory.SLOT_OFFHAND);
		}

		public ItemStack stack(final Player player)
		{
			return player.getInventory().getItem(this.slot);
		}
	}

	/** Opens the menu on the server. */
	public record Provider(ItemStack ring, Location location) implements MenuProvider
	{
		@Override
		public Component getDisplayName()
		{
			return this.ring.getHoverName();
		}

		@Override
		public AbstractContainerMenu createMenu(final int id, final Inventory inv, final Player player)
		{
			return new KeyRingContainer(id, inv, this.ring, this.location);
		}
	}

	/** Tells the client which slot holds the ring. */
	public record Writer(Location location) implements Consumer<RegistryFriendlyByteBuf>
	{
		@Override
		public void accept(final RegistryFriendlyByteBuf buf)
		{
			buf.writeVarInt(this.location.slot());
		}
	}

	public final Location location;
	private final ItemStack ring;
	private final KeyRingInventory inventory;

	/** Client side: the ring is the stack in the slot the server named. */
	public KeyRingContainer(final int id, final Inventory inv, final RegistryFriendlyByteBuf buf)
	{
		this(id, inv, new Location(buf.readVarInt()));
	}

	private KeyRingContainer(final int id, final Inventory inv, final Location location)
	{
		this(id, inv, location.stack(inv.player), location);
	}

	public KeyRingContainer(final int id, final Inventory inv, final ItemStack ring, final Location location)
	{
		super(LocksMenuTypes.KEY_RING.get(), id);
		this.location = location;
		this.ring = ring;
		int rows = ring.getItem() instanceof KeyRingItem item ? item.rows : 1;
		this.inventory = new KeyRingInventory(ring, rows * 9);
		for(int row = 0; row < rows; ++row)
			for(int col = 0; col < 9; ++col)
				this.addSlot(new Slot(this.inventory, col + row * 9, 8 + col * 18, 18 + row * 18)
				{
					@Override
					public boolean mayPlace(final ItemStack stack)
					{
						return KeyRingContainer.this.inventory.canPlaceItem(this.getContainerSlot(), stack);
					}
				});
		int top = 31 + rows * 18;
		for(int row = 0; row < 3; ++row)
			for(int col = 0; col < 9; ++col)
				this.addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, top + row * 18));
		for(int col = 0; col < 9; ++col)
			this.addSlot(new Slot(inv, col, 8 + col * 18, top + 58));
	}

	@Override
	public boolean stillValid(final Player player)
	{
		return this.location.stack(player) == this.ring;
	}

	/** Moves a stack between the ring and the player's inventory; only keys go onto the ring. */
	@Override
	public ItemStack quickMoveStack(final Player player, final int index)
	{
		Slot slot = this.slots.get(index);
		if(!slot.hasItem())
			return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack moved = stack.copy();
		int ringSlots = this.inventory.getContainerSize();
		boolean done = index < ringSlots
				? this.moveItemStackTo(stack, ringSlots, this.slots.size(), true)
				: this.moveItemStackTo(stack, 0, ringSlots, false);
		if(!done)
			return ItemStack.EMPTY;
		if(stack.isEmpty())
			slot.set(ItemStack.EMPTY);
		else
			slot.setChanged();
		return moved;
	}
}
