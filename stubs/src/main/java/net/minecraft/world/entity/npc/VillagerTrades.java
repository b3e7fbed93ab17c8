// Stand-in for Minecraft's VillagerTrades: the trade listings per profession and level, and the two listing kinds the mod uses.
package net.minecraft.world.entity.npc;

import java.util.*;
import javax.annotation.Nullable;
import it.unimi.dsi.fastutil.ints.*;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.*;
import net.minecraft.tags.*;
import net.minecraft.util.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.*;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.item.trading.*;

/**
 * Unlike Minecraft, which fills these tables with many listings, every array here is empty except
 * the librarian's enchanted-book listing at levels 1 to 4, worth level × 5 villager XP; the
 * wandering trader has none.
 */
public class VillagerTrades
{
	/** Levels 1 to 5 of every profession; the librarian sells enchanted books at levels 1 to 4. */
	public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> TRADES = trades();
	/** 1: the wandering trader's generic trades, 2: its rare ones. */
	public static final Int2ObjectMap<ItemListing[]> WANDERING_TRADER_TRADES = new Int2ObjectOpenHashMap<>(Map.of(1, new ItemListing[0], 2, new ItemListing[0]));

	private static Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> trades()
	{
		Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> out = new java.util.LinkedHashMap<>();
		VillagerProfession librarian = VillagerProfession.LIBRARIAN;
		for(VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION)
		{
			Int2ObjectMap<ItemListing[]> levels = new Int2ObjectOpenHashMap<>();
			for(int level = 1; level <= 5; level++)
				levels.put(level, profession == librarian && level < 5
					? new ItemListing[] {new EnchantBookForEmeralds(level * 5, EnchantmentTags.TRADEABLE)} : new ItemListing[0]);
			out.put(profession, levels);
		}
		return out;
	}

	public interface ItemListing
	{
		@Nullable
		MerchantOffer getOffer(Entity trader, RandomSource random);
	}

	public static class ItemsForEmeralds implements ItemListing
	{
		private final ItemStack itemStack;
		private final int emeraldCost;
		private final int maxUses;
		private final int villagerXp;
		private final float priceMultiplier;

		public ItemsForEmeralds(final Item item, final int emeraldCost, final int numberOfItems, final int maxUses, final int villagerXp)
		{
			this(new ItemStack(item), emeraldCost, numberOfItems, maxUses, villagerXp, 0.05F);
		}

		public ItemsForEmeralds(final ItemStack itemStack, final int emeraldCost, final int numberOfItems, final int maxUses, final int villagerXp, final float priceMultiplier)
		{
			this.itemStack = itemStack.copyWithCount(numberOfItems);
			this.emeraldCost = emeraldCost;
			this.maxUses = maxUses;
			this.villagerXp = villagerXp;
			this.priceMultiplier = priceMultiplier;
		}

		@Override
		public MerchantOffer getOffer(final Entity trader, final RandomSource random)
		{
			return new MerchantOffer(new ItemCost(Items.EMERALD, this.emeraldCost), this.itemStack.copy(), this.maxUses, this.villagerXp, this.priceMultiplier);
		}
	}

	/** A book with one enchantment from the tag, at a level in the trade's range, for emeralds and a book. */
	public static class EnchantBookForEmeralds implements ItemListing
	{
		private final int villagerXp;
		private final TagKey<Enchantment> tradeableEnchantments;
		private final int minLevel;
		private final int maxLevel;

		public EnchantBookForEmeralds(final int villagerXp, final TagKey<Enchantment> tradeableEnchantments)
		{
			this(villagerXp, 0, Integer.MAX_VALUE, tradeableEnchantments);
		}

		public EnchantBookForEmeralds(final int villagerXp, final int minLevel, final int maxLevel, final TagKey<Enchantment> tradeableEnchantments)
		{
			this.villagerXp = villagerXp;
			this.minLevel = minLevel;
			this.maxLevel = maxLevel;
			this.tradeableEnchantments = tradeableEnchantments;
		}

		@Override
		public MerchantOffer getOffer(final Entity trader, final RandomSource random)
		{
			List<Holder<Enchantment>> pool = trader.level().registryAccess().<Enchantment>registryOrThrow(Registries.ENCHANTMENT)
				.getTag(this.tradeableEnchantments).map(set -> set.stream().toList()).orElse(List.of());
			int price = 1;
			ItemStack book = new ItemStack(Items.BOOK);
			if(!pool.isEmpty())
			{
				Holder<Enchantment> holder = pool.get(random.nextInt(pool.size()));
				Enchantment enchantment = holder.value();
				int level = Mth.nextInt(random, Math.max(enchantment.getMinLevel(), this.minLevel), Math.min(enchantment.getMaxLevel(), this.maxLevel));
				book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(holder, level));
				price = 2 + random.nextInt(5 + level * 10) + 3 * level;
				if(holder.is(EnchantmentTags.DOUBLE_TRADE_PRICE))
					price *= 2;
			}
			return new MerchantOffer(new ItemCost(Items.EMERALD, Math.min(price, 64)), Optional.of(new ItemCost(Items.BOOK)), book, 12, this.villagerXp, 0.2F);
		}
	}
}
