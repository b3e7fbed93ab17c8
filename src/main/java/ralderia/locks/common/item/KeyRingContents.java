package ralderia.locks.common.item;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * All stacks on the ring, one stack per slot. Empty slots hold {@link ItemStack#EMPTY}.
 * This is an immutable value: the inventory is changed by replacing the whole component.
 */
public record KeyRingContents(List<ItemStack> slots)
{
	public static final Codec<KeyRingContents> CODEC = ItemStack.OPTIONAL_CODEC.listOf()
			.xmap(KeyRingContents::new, KeyRingContents::slots);

	public static final StreamCodec<RegistryFriendlyByteBuf, KeyRingContents> STREAM_CODEC =
			ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list())
					.map(KeyRingContents::new, KeyRingContents::slots);

	/**
	 * Each stack is copied in, so later changes to the caller's list or stacks never reach this
	 * value.
	 */
	public KeyRingContents(List<ItemStack> slots)
	{
		List<ItemStack> copy = new ArrayList<>(slots.size());
		for(ItemStack stack : slots)
			copy.add(stack.copy());
		this.slots = Collections.unmodifiableList(copy);
	}

	public static KeyRingContents empty(int size)
	{
		List<ItemStack> slots = new ArrayList<>(size);
		for(int i = 0; i < size; ++i)
			slots.add(ItemStack.EMPTY);
		return new KeyRingContents(slots);
	}

	/** Defensive copy: callers may mutate the returned stacks, not the component's contents. */
	@Override
	public List<ItemStack> slots()
	{
		return this.slots.stream().map(ItemStack::copy).toList();
	}

	public int size()
	{
		return this.slots.size();
	}

	/** A copy of the stack in the slot, or {@link ItemStack#EMPTY}. */
	public ItemStack get(int slot)
	{
		// Out-of-range slots, negative ones included, read as empty instead of throwing.
		return slot >= 0 && slot < this.slots.size() ? this.slots.get(slot).copy() : ItemStack.EMPTY;
	}

	/** Grows the ring with empty slots if needed, then sets the slot. */
	public KeyRingContents withSlot(int slot, ItemStack stack)
	{
		// A slot past the end pads with empty slots first, e.g. slot 10 on a 9-slot ring gives 11
		// slots; a negative slot throws from set.
		List<ItemStack> next = new ArrayList<>(this.slots);
		while(next.size() <= slot)
			next.add(ItemStack.EMPTY);
		next.set(slot, stack);
		return new KeyRingContents(next);
	}

	/**
	 * ItemStack has no value equality of its own, so slots are compared by item, components and
	 * count through ItemStack.matches.
	 */
	@Override
	public boolean equals(Object other)
	{
		if(this == other)
			return true;
		if(!(other instanceof KeyRingContents that) || that.slots.size() != this.slots.size())
			return false;
		for(int i = 0; i < this.slots.size(); ++i)
			if(!ItemStack.matches(this.slots.get(i), that.slots.get(i)))
				return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// Empty stacks add 0; other stacks mix item, components and count, the same fields equals
		// compares, so equal rings hash alike.
		int hash = 1;
		for(ItemStack stack : this.slots)
			hash = hash * 31 + (stack.isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack) * 31 + stack.getCount());
		return hash;
	}
}
