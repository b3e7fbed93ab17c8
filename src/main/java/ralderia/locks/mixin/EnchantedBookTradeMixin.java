/*
 * Takes over enchanted-book offer generation when the policy overrides the villager-books source.
 * It loads the trade's pool from the enchantment registry tag and lets the policy pick uniformly
 * among enabled entries. It then rolls level and price from the shadowed trade parameters. Without
 * an override the injection returns and the original method runs.
 */
package ralderia.locks.mixin;

import java.util.List;
import java.util.Optional;

import ralderia.locks.common.enchantment.AcquisitionSource;
import ralderia.locks.common.enchantment.EnchantmentPolicy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Villager enchanted-book trades, filtered against the enchantment policy at their source.
 * When the policy overrides the pool, the offer is rebuilt from the @Shadow'd trade
 * parameters, picking only among enabled enchantments; with none left there is no offer.
 */
@Mixin(VillagerTrades.EnchantBookForEmeralds.class)
public abstract class EnchantedBookTradeMixin {
	/**
	 * XP passed to the MerchantOffer as the villager's reward for each completed trade.
	 */
	@Shadow @Final private int villagerXp;
	/**
	 * Registry tag whose members form the candidate pool.
	 */
	@Shadow @Final private TagKey<Enchantment> tradeableEnchantments;
	/**
	 * Lower level bound of the trade, intersected with each enchantment's own minimum.
	 */
	@Shadow @Final private int minLevel;
	/**
	 * Upper level bound, intersected with each enchantment's own maximum.
	 */
	@Shadow @Final private int maxLevel;

	@Inject(at = @At("HEAD"), method = "getOffer(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/util/RandomSource;)Lnet/minecraft/world/item/trading/MerchantOffer;", cancellable = true)
	private void locks$offerWithPolicy(final Entity trader, final RandomSource random, final CallbackInfoReturnable<MerchantOffer> info) {
		// A missing tag yields an empty pool instead of throwing.
		final List<Holder<Enchantment>> pool = trader.level().registryAccess()
				.registryOrThrow(Registries.ENCHANTMENT).getTag(this.tradeableEnchantments)
				.map(set -> set.stream().toList()).orElse(List.of());
		// The policy sees the full pool here. Filtering by isEnabled applies only to the pick
		// below.
		if(!EnchantmentPolicy.overridesUniform(AcquisitionSource.VILLAGER_BOOKS, pool))
			return; // Default policy: vanilla runs untouched.

		// Uniform pick among enabled enchantments; none left means no offer.
		final Holder<Enchantment> holder = EnchantmentPolicy
				.pickUniform(AcquisitionSource.VILLAGER_BOOKS, pool.stream().filter(EnchantmentPolicy::isEnabled).toList(), random);
		if(holder == null) {
			info.setReturnValue(null);
			return;
		}
		// Vanilla's roll.
		final Enchantment enchantment = holder.value();
		// Mth.nextInt includes both ends. For example, enchantment levels 1 to 5 with trade bounds
		// 2 to 3 give level 2 or 3.
		final int level = Mth.nextInt(random, Math.max(enchantment.getMinLevel(), this.minLevel),
				Math.min(enchantment.getMaxLevel(), this.maxLevel));
		final ItemStack book = EnchantedBookItem
				.createForEnchantment(new EnchantmentInstance(holder, level));
		// For example, level 3 gives 2 + nextInt(35) + 9, so 11 to 45 emeralds.
		int price = 2 + random.nextInt(5 + level * 10) + 3 * level;
		// Doubling happens before the cap, so a doubled 45 becomes 90 and is then cut to 64.
		if(holder.is(EnchantmentTags.DOUBLE_TRADE_PRICE))
			price *= 2;
		// The offer costs the capped emeralds plus one book, allows 12 uses, and has a 0.2 price
		// multiplier.
		info.setReturnValue(new MerchantOffer(new ItemCost(Items.EMERALD, Math.min(price, 64)),
				Optional.of(new ItemCost(Items.BOOK)), book, 12, this.villagerXp, 0.2F));
	}
}
