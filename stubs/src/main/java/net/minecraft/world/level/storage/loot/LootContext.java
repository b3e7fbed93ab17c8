// Stand-in for Minecraft's LootContext: where a loot table is rolled, with what randomness, and which table it is.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext
{
	private final ServerLevel level;
	private final RandomSource random;
	private final ResourceLocation queriedLootTableId;

	public LootContext(final ServerLevel level, final RandomSource random, final ResourceLocation queriedLootTableId)
	{
		this.level = level;
		this.random = random;
		this.queriedLootTableId = queriedLootTableId;
	}

	public ServerLevel getLevel()
	{
		return this.level;
	}

	public RandomSource getRandom()
	{
		return this.random;
	}

	/** NeoForge: the id of the table being rolled. */
	public ResourceLocation getQueriedLootTableId()
	{
		return this.queriedLootTableId;
	}
}
