// Stand-in for Minecraft's ContainerHelper: splitting slots and the "Items" NBT list.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.*;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper
{
	private ContainerHelper() {}

	public static ItemStack removeItem(final List<ItemStack> stacks, final int slot, final int amount)
	{
		return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0 ? stacks.get(slot).split(amount) : ItemStack.EMPTY;
	}

	public static CompoundTag saveAllItems(final CompoundTag tag, final List<ItemStack> stacks, final HolderLookup.Provider registries)
	{
		ListTag list = new ListTag();
		for(int i = 0; i < stacks.size(); i++)
			if(!stacks.get(i).isEmpty())
			{
				CompoundTag entry = new CompoundTag();
				entry.putByte("Slot", (byte) i);
				list.add(stacks.get(i).save(registries, entry));
			}
		tag.put("Items", list);
		return tag;
	}

	public static void loadAllItems(final CompoundTag tag, final List<ItemStack> stacks, final HolderLookup.Provider registries)
	{
		ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
		for(int i = 0; i < list.size(); i++)
		{
			CompoundTag entry = list.getCompound(i);
			int slot = entry.getByte("Slot") & 255;
			if(slot < stacks.size())
				stacks.set(slot, ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY));
		}
	}
}
