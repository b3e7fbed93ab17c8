// Stand-in for Minecraft's MerchantOffer: one or two costs for a result, with uses, XP and a price multiplier.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer
{
	private final ItemCost baseCostA;
	private final Optional<ItemCost> costB;
	private final ItemStack result;
	private final int maxUses;
	private final int xp;
	private final float priceMultiplier;

	public MerchantOffer(final ItemCost baseCostA, final ItemStack result, final int maxUses, final int xp, final float priceMultiplier)
	{
		this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
	}

	public MerchantOffer(final ItemCost baseCostA, final Optional<ItemCost> costB, final ItemStack result, final int maxUses, final int xp, final float priceMultiplier)
	{
		this.baseCostA = baseCostA;
		this.costB = costB;
		this.result = result;
		this.maxUses = maxUses;
		this.xp = xp;
		this.priceMultiplier = priceMultiplier;
	}

	public ItemCost getItemCostA()
	{
		return this.baseCostA;
	}

	public ItemStack getCostA()
	{
		// Minecraft adjusts this count by demand and the special price difference; this stub
		// always gives the base count.
		return this.baseCostA.itemStack();
	}

	public Optional<ItemCost> getItemCostB()
	{
		return this.costB;
	}

	public ItemStack getResult()
	{
		return this.result;
	}

	public int getMaxUses()
	{
		return this.maxUses;
	}

	public int getXp()
	{
		return this.xp;
	}

	public float getPriceMultiplier()
	{
		return this.priceMultiplier;
	}
}
