// Stand-in for Minecraft's ItemCost: what a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.*;
import net.minecraft.world.level.ItemLike;

public record ItemCost(Item item, int count)
{
	public ItemCost(final ItemLike item, final int count)
	{
		this(item.asItem(), count);
	}

	public ItemCost(final ItemLike item)
	{
		this(item, 1);
	}

	public ItemStack itemStack()
	{
		return new ItemStack(this.item, this.count);
	}

	public boolean test(final ItemStack stack)
	{
		// Item only; Minecraft also tests required components.
		return stack.is(this.item);
	}
}
