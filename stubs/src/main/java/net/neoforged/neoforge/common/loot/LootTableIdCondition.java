// Stand-in for NeoForge's LootTableIdCondition: holds when the loot table being rolled has the given id.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record LootTableIdCondition(ResourceLocation targetLootTableId) implements LootItemCondition
{
	/**
	 * A malformed id throws from ResourceLocation.parse here, whereas ResourceLocation.CODEC,
	 * which NeoForge uses, returns a decode error.
	 */
	public static final MapCodec<LootTableIdCondition> CODEC = Codec.STRING.xmap(ResourceLocation::parse, ResourceLocation::toString)
			.fieldOf("loot_table_id").xmap(LootTableIdCondition::new, LootTableIdCondition::targetLootTableId);

	@Override
	public boolean test(final LootContext context)
	{
		return this.targetLootTableId.equals(context.getQueriedLootTableId());
	}
}
