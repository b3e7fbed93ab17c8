// Stand-in for Minecraft's EnchantmentTags: only the tags the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags
{
	private EnchantmentTags() {}

	public static final TagKey<Enchantment> ON_TRADED_EQUIPMENT = create("on_traded_equipment");
	public static final TagKey<Enchantment> DOUBLE_TRADE_PRICE = create("double_trade_price");
	public static final TagKey<Enchantment> ON_RANDOM_LOOT = create("on_random_loot");
	public static final TagKey<Enchantment> TRADEABLE = create("tradeable");
	public static final TagKey<Enchantment> IN_ENCHANTING_TABLE = create("in_enchanting_table");

	private static TagKey<Enchantment> create(final String name)
	{
		return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
	}
}
