// Stand-in for Minecraft's EnchantWithLevelsFunction: enchants the stack as a table would at the given level.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.storage.loot.LootContext;

public class EnchantWithLevelsFunction extends LootItemConditionalFunction
{
	/**
	 * A fixed level count, where Minecraft holds a number provider rolled on each run.
	 */
	private final int levels;
	private final Optional<HolderSet<Enchantment>> options;

	public EnchantWithLevelsFunction(final int levels, final Optional<HolderSet<Enchantment>> options)
	{
		this.levels = levels;
		this.options = options;
	}

	@Override
	public ItemStack run(final ItemStack stack, final LootContext context)
	{
		return EnchantmentHelper.enchantItem(context.getRandom(), stack, this.levels, context.getLevel().registryAccess(), this.options);
	}
}
