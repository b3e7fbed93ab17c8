package ralderia.locks.common.worldgen;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import ralderia.locks.common.worldgen.locks.GeneratedLockPolicy;
import ralderia.locks.common.worldgen.locks.UnknownLootPolicy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * An immutable snapshot of the generation settings, safe to read from worldgen threads. Tiers are ordered by
 * their minimum value; items without a value are worth nothing.
 */
public record GenerationConfig(Settings settings, Containers containers, boolean lootScaled, List<GeneratedLockPolicy.Tier<Item>> tiers,
		List<GeneratedLockPolicy.Weighted<Item>> randomPool, @Nullable Item unknownTier,
		Map<ResourceLocation, Double> itemValues, Set<ResourceLocation> excludedDimensions)
{
	/** The chance per container kind that a generated container gets a lock. */
	public record Settings(double chests, double barrels)
	{
	}

	/** Which container kinds get generated locks, and what unknown loot gets. */
	public record Containers(boolean chests, boolean barrels, UnknownLootPolicy unknownPolicy)
	{
		public boolean enabled(final LockGenerationPolicy.TargetKind kind)
		{
			return switch(kind)
			{
				case CHEST -> this.chests;
				case BARREL -> this.barrels;
				case DOOR -> false;
			};
		}
	}

	public boolean anyContainers()
	{
		return this.containers.chests() || this.containers.barrels();
	}
}
