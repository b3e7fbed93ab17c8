package ralderia.locks.common.worldgen;

import ralderia.locks.common.enchantment.AcquisitionSource;
import ralderia.locks.common.enchantment.EnchantmentPolicy;
import ralderia.locks.common.storage.ChunkLockData;
import ralderia.locks.common.storage.LocksLevelServices;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Lockable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Generated locks during world generation, before their chunks are loaded. */
public final class GeneratedLocks
{
	private GeneratedLocks() {}

	/** Whether a lock registered during generation overlaps the bounds. Reads only chunks the region reaches. */
	public static boolean hasLockDuringGeneration(final WorldGenLevel world, final Cuboid6i bounds)
	{
		return !bounds.getContainedChunks((x, z) ->
		{
			ChunkAccess chunk = world.getChunk(x, z, ChunkStatus.EMPTY, false);
			ChunkLockData storage = chunk == null ? null : ChunkLockData.getExisting(chunk);
			if(storage != null)
				for(Lockable lkb : storage.snapshot())
					if(lkb.overlaps(bounds, null))
						return true;
			return false;
		});
	}

	/** Enchants a generated lock under the generated-locks source while that source is enabled. Returns the stack to use. */
	public static ItemStack enchant(final ItemStack stack, final RandomSource random, final RegistryAccess registries)
	{
		if(!EnchantmentPolicy.snapshot().isSourceEnabled(AcquisitionSource.GENERATED_LOCKS))
			return stack;
		int levels = 5 + random.nextInt(15);
		return EnchantmentPolicy.withSource(AcquisitionSource.GENERATED_LOCKS, () -> EnchantmentHelper.enchantItem(random, stack, levels, registries,
				registries.registryOrThrow(Registries.ENCHANTMENT).getTag(EnchantmentTags.ON_RANDOM_LOOT)));
	}

	/**
	 * Stores the lock in every reachable chunk its box covers. The level's lock handler takes it over when the chunk
	 * is loaded and its generated locks are registered, or at once when the feature runs on the loaded level itself.
	 */
	public static void registerDuringGeneration(final WorldGenLevel world, final Lockable lkb)
	{
		lkb.bb.getContainedChunks((x, z) ->
		{
			ChunkAccess chunk = world.getChunk(x, z, ChunkStatus.EMPTY, false);
			if(chunk != null)
				ChunkLockData.add(chunk, lkb);
			if(world instanceof ServerLevel level && chunk instanceof LevelChunk loaded)
				LocksLevelServices.get(level).registerChunkStorage(loaded, ChunkLockData.get(loaded), false);
			return false;
		});
	}

	public static boolean dimensionExcluded(final GenerationConfig config, final ServerLevel level)
	{
		return config.excludedDimensions().contains(level.dimension().location());
	}
}
