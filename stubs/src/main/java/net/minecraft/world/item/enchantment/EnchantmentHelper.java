// Stand-in for Minecraft's EnchantmentHelper: reading and changing a stack's enchantments, and the weighted random enchanting.
package net.minecraft.world.item.enchantment;

import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.item.*;

public final class EnchantmentHelper
{
	private EnchantmentHelper() {}

	public static int getItemEnchantmentLevel(final Holder<Enchantment> enchantment, final ItemStack stack)
	{
		return stack.getEnchantmentLevel(enchantment);
	}

	/** Where the stack keeps its enchantments: stored on an enchanted book, applied otherwise. */
	public static DataComponentType<ItemEnchantments> getComponentType(final ItemStack stack)
	{
		return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
	}

	public static ItemEnchantments getEnchantmentsForCrafting(final ItemStack stack)
	{
		return stack.getOrDefault(getComponentType(stack), ItemEnchantments.EMPTY);
	}

	public static void setEnchantments(final ItemStack stack, final ItemEnchantments enchantments)
	{
		stack.set(getComponentType(stack), enchantments);
	}

	/**
	 * When the stack has no enchantment component, this stub still runs the updater on an empty
	 * set and writes the result to the stack. Minecraft instead returns the empty set at once and
	 * leaves the stack unchanged.
	 */
	public static ItemEnchantments updateEnchantments(final ItemStack stack, final Consumer<ItemEnchantments.Mutable> updater)
	{
		ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getEnchantmentsForCrafting(stack));
		updater.accept(mutable);
		ItemEnchantments result = mutable.toImmutable();
		setEnchantments(stack, result);
		return result;
	}

	/** Enchants from the given set, or from every registered enchantment when none is given. */
	public static ItemStack enchantItem(final RandomSource random, final ItemStack stack, final int level, final RegistryAccess registries, final Optional<? extends HolderSet<Enchantment>> possible)
	{
		return enchantItem(random, stack, level, possible.<Stream<Holder<Enchantment>>>map(HolderSet::stream)
			.orElseGet(() -> registries.<Enchantment>registryOrThrow(Registries.ENCHANTMENT).holders().map(h -> h)));
	}

	public static ItemStack enchantItem(final RandomSource random, ItemStack stack, final int level, final Stream<Holder<Enchantment>> possible)
	{
		List<EnchantmentInstance> list = selectEnchantment(random, stack, level, possible);
		if(stack.is(Items.BOOK))
			stack = stack.transmuteCopy(Items.ENCHANTED_BOOK, stack.getCount());
		for(EnchantmentInstance instance : list)
			stack.enchant(instance.enchantment, instance.level);
		return stack;
	}

	/** Picks by weight from the candidates the level allows, then more while a roll under the halving level succeeds. */
	public static List<EnchantmentInstance> selectEnchantment(final RandomSource random, final ItemStack stack, int level, final Stream<Holder<Enchantment>> possible)
	{
		List<EnchantmentInstance> picked = new ArrayList<>();
		int value = stack.getItem().getEnchantmentValue();
		if(value <= 0)
			return picked;
		level += 1 + random.nextInt(value / 4 + 1) + random.nextInt(value / 4 + 1);
		float spread = (random.nextFloat() + random.nextFloat() - 1.0F) * 0.15F;
		level = Math.max(Math.round(level + level * spread), 1);
		List<EnchantmentInstance> candidates = getAvailableEnchantmentResults(level, stack, possible);
		if(!candidates.isEmpty())
		{
			WeightedRandom.getRandomItem(random, candidates).ifPresent(picked::add);
			while(random.nextInt(50) <= level)
			{
				// This reads the last pick without checking that the first draw added one.
				// Minecraft skips this filter when nothing has been picked.
				filterCompatibleEnchantments(candidates, picked.get(picked.size() - 1));
				if(candidates.isEmpty())
					break;
				WeightedRandom.getRandomItem(random, candidates).ifPresent(picked::add);
				level /= 2;
			}
		}
		return picked;
	}

	public static void filterCompatibleEnchantments(final List<EnchantmentInstance> candidates, final EnchantmentInstance picked)
	{
		candidates.removeIf(instance -> !Enchantment.areCompatible(picked.enchantment, instance.enchantment));
	}

	/** For each enchantment that fits the stack (any, for a book), its highest level whose cost range holds the level. */
	public static List<EnchantmentInstance> getAvailableEnchantmentResults(final int level, final ItemStack stack, final Stream<Holder<Enchantment>> possible)
	{
		List<EnchantmentInstance> list = new ArrayList<>();
		boolean book = stack.is(Items.BOOK);
		possible.filter(holder -> book || holder.value().isPrimaryItem(stack)).forEach(holder ->
		{
			Enchantment enchantment = holder.value();
			for(int l = enchantment.getMaxLevel(); l >= enchantment.getMinLevel(); l--)
				if(level >= enchantment.getMinCost(l) && level <= enchantment.getMaxCost(l))
				{
					list.add(new EnchantmentInstance(holder, l));
					break;
				}
		});
		return list;
	}

	/** The enchanting table's cost for choice {@code slot} at the given bookshelf power. */
	public static int getEnchantmentCost(final RandomSource random, final int slot, int power, final ItemStack stack)
	{
		if(stack.getItem().getEnchantmentValue() <= 0)
			return 0;
		power = Math.min(power, 15);
		int base = random.nextInt(8) + 1 + (power >> 1) + random.nextInt(power + 1);
		return slot == 0 ? Math.max(base / 3, 1) : slot == 1 ? base * 2 / 3 + 1 : Math.max(base, power * 2);
	}
}
