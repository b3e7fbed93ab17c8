// Stand-in for NeoForge's CommonHooks: the global loot modifiers, applied to every loot table's roll.
package net.neoforged.neoforge.common;

import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public final class CommonHooks
{
	private static List<IGlobalLootModifier> lootModifiers = List.of();

	private CommonHooks() {}

	/** Called by a loot table after it rolled its items. */
	public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, final LootContext context)
	{
		for(IGlobalLootModifier modifier : lootModifiers)
			generatedLoot = modifier.apply(generatedLoot, context);
		return generatedLoot;
	}

	/** Host: the modifiers that data/neoforge/loot_modifiers/global_loot_modifiers.json lists. */
	public static void setLootModifiers(final List<IGlobalLootModifier> modifiers)
	{
		lootModifiers = List.copyOf(modifiers);
	}
}
