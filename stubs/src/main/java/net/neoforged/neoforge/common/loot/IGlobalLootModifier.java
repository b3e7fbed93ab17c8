// Stand-in for NeoForge's IGlobalLootModifier: changes the loot that a loot table generated.
package net.neoforged.neoforge.common.loot;

import java.util.Arrays;

import com.mojang.serialization.*;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier
{
	/** The "conditions" list of a modifier file; the host reads the neoforge:loot_table_id condition only. */
	Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootTableIdCondition.CODEC.codec().listOf()
			.xmap(list -> list.toArray(new LootItemCondition[0]), array -> Arrays.stream(array).map(LootTableIdCondition.class::cast).toList());

	ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

	MapCodec<? extends IGlobalLootModifier> codec();
}
