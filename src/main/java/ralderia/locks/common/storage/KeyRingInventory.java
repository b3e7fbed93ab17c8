package ralderia.locks.common.storage;

import java.util.ArrayList;
import java.util.List;

import ralderia.locks.common.init.LocksDataComponents;
import ralderia.locks.common.init.LocksItemTags;
import ralderia.locks.common.item.KeyRingContents;
import ralderia.locks.common.item.LocksItemData;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The slots of a key ring. Every change is written back to the ring's contents component, so the
 * ring stack always carries what the inventory shows.
 */
public final class KeyRingInventory extends SimpleContainer
{
	private final ItemStack ring;

	public KeyRingInventory(final ItemStack ring, final int size)
	{
		super(size);
		this.ring = ring;
		KeyRingContents contents = LocksItemData.getKeyRingContents(ring, size);
		for(int i = 0; i < size; ++i)
			this.getItems().set(i, contents.get(i));
	}

	@Override
	public boolean canPlaceItem(final int slot, final ItemStack stack)
	{
		return stack.is(LocksItemTags.KEYS);
	}

	@Override
	public void setChanged()
	{
		super.setChanged();
		// Slots past the inventory's size, carried by a larger ring, are kept as they are.
		List<ItemStack> slots = new ArrayList<>(LocksItemData.getKeyRingContents(this.ring, this.getContainerSize()).slots());
		for(int i = 0; i < this.getContainerSize(); ++i)
			slots.set(i, this.getItem(i));
		LocksItemData.setKeyRingContents(this.ring, new KeyRingContents(slots));
	}

	/** Keeps stacks that found no slot on the ring, after any already kept there. */
	public static void quarantine(final ItemStack ring, final List<ItemStack> setAside)
	{
		if(setAside.isEmpty())
			return;
		KeyRingContents held = ring.get(LocksDataComponents.KEY_RING_QUARANTINE.get());
		List<ItemStack> all = new ArrayList<>(held == null ? List.of() : held.slots());
		all.addAll(setAside);
		ring.set(LocksDataComponents.KEY_RING_QUARANTINE.get(), new KeyRingContents(all));
	}
}
