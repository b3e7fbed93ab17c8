package ralderia.locks.common.worldgen.locks;

import java.util.List;

import javax.annotation.Nullable;

import ralderia.locks.common.service.LockTargetResolver;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Transform;
import ralderia.locks.common.worldgen.LockGenerationPolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * A generated container that may get a lock. anchor is the canonical position; prefilled means it has no
 * loot table but trusted stored items; partnerVerified is false while a double chest's partner cannot be read.
 */
public record ContainerCandidate(BlockPos anchor, Cuboid6i footprint, Transform transform, LockGenerationPolicy.TargetKind kind,
		LockTargetResolver.Kind target, @Nullable ResourceLocation lootTable, boolean prefilled, Contents contents,
		boolean partnerVerified, GenerationOrigin origin)
{
	/** The stored items, empty when they were not read. */
	public record Contents(List<ItemStack> items)
	{
		public static final Contents NONE = new Contents(List.of());
	}
}
