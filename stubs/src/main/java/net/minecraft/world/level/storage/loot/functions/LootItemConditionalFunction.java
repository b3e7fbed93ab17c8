// Stand-in for Minecraft's LootItemConditionalFunction: a loot function that changes a rolled stack.
package net.minecraft.world.level.storage.loot.functions;

import java.util.function.BiFunction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public abstract class LootItemConditionalFunction implements BiFunction<ItemStack, LootContext, ItemStack>
{
	protected abstract ItemStack run(ItemStack stack, LootContext context);

	@Override
	public final ItemStack apply(final ItemStack stack, final LootContext context)
	{
		return this.run(stack, context);
	}
}
