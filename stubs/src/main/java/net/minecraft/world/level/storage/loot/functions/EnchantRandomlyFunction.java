// Stand-in for Minecraft's EnchantRandomlyFunction: one enchantment picked uniformly, at a random level.
package net.minecraft.world.level.storage.loot.functions;

import java.util.*;
import net.minecraft.Util;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;

public class EnchantRandomlyFunction extends LootItemConditionalFunction
{
	private final Optional<HolderSet<Enchantment>> options;
	private final boolean onlyCompatible;

	public EnchantRandomlyFunction(final Optional<HolderSet<Enchantment>> options, final boolean onlyCompatible)
	{
		this.options = options;
		this.onlyCompatible = onlyCompatible;
	}

	@Override
	public ItemStack run(final ItemStack stack, final LootContext context)
	{
		RandomSource random = context.getRandom();
		boolean book = stack.is(Items.BOOK);
		boolean compatibleOnly = !book && this.onlyCompatible;
		List<Holder<Enchantment>> pool = this.options.map(HolderSet::stream)
			.orElseGet(() -> context.getLevel().registryAccess().<Enchantment>registryOrThrow(Registries.ENCHANTMENT).holders().map(h -> h))
			.filter(h -> !compatibleOnly || h.value().canEnchant(stack)).toList();
		Optional<Holder<Enchantment>> picked = Util.getRandomSafe(pool, random);
		// An empty pool returns the stack unchanged without logging, while Minecraft's function
		// also logs a warning that no compatible enchantment was found.
		if(picked.isEmpty())
			return stack;
		Holder<Enchantment> holder = picked.get();
		ItemStack out = book ? new ItemStack(Items.ENCHANTED_BOOK) : stack;
		out.enchant(holder, Mth.nextInt(random, holder.value().getMinLevel(), holder.value().getMaxLevel()));
		return out;
	}
}
