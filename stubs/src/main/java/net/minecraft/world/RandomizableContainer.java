// Stand-in for Minecraft's RandomizableContainer: a container that fills itself from a loot table when first opened.
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer extends Container
{
	@Nullable
	ResourceKey<LootTable> getLootTable();

	void setLootTable(@Nullable ResourceKey<LootTable> lootTable);

	long getLootTableSeed();

	void setLootTableSeed(long seed);

	default void setLootTable(@Nullable final ResourceKey<LootTable> lootTable, final long seed)
	{
		this.setLootTable(lootTable);
		this.setLootTableSeed(seed);
	}

	/** Gives the container at the position the loot table, with a seed drawn from the random source. */
	static void setBlockEntityLootTable(final BlockGetter level, final RandomSource random, final BlockPos pos, final ResourceKey<LootTable> lootTable)
	{
		if(level.getBlockEntity(pos) instanceof RandomizableContainer container)
			container.setLootTable(lootTable, random.nextLong());
	}
}
