// Stand-in for Minecraft's EnchantmentInstance: an enchantment at a level, weighted by the enchantment's weight.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.util.random.WeightedEntry;

public class EnchantmentInstance extends WeightedEntry.IntrusiveBase
{
	public final Holder<Enchantment> enchantment;
	public final int level;

	public EnchantmentInstance(final Holder<Enchantment> enchantment, final int level)
	{
		super(enchantment.value().getWeight());
		this.enchantment = enchantment;
		this.level = level;
	}
}
