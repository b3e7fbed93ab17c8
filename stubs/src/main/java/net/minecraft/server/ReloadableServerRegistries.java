// Stand-in for Minecraft's ReloadableServerRegistries: what a data reload replaces (the loot tables).
package net.minecraft.server;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries
{
	private ReloadableServerRegistries() {}

	public static class Holder
	{
		private Map<ResourceLocation, LootTable> lootTables = Map.of();

		/** Stand-in: the host puts the loot tables it read here on every data reload. */
		public void setLootTables(final Map<ResourceLocation, LootTable> lootTables)
		{
			this.lootTables = Map.copyOf(lootTables);
		}

		public Collection<ResourceLocation> getKeys(final ResourceKey<? extends Registry<?>> registry)
		{
			return registry.equals(Registries.LOOT_TABLE) ? this.lootTables.keySet() : List.of();
		}

		/** The table, or the empty table when none has that id. */
		public LootTable getLootTable(final ResourceKey<LootTable> key)
		{
			return this.lootTables.getOrDefault(key.location(), LootTable.EMPTY);
		}
	}
}
