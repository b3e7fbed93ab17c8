package ralderia.locks.common.init;

import ralderia.locks.Locks;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class LocksBlockTags
{
	private LocksBlockTags() {}

	/** Blocks other than vanilla barrels that locks treat as barrels (one block, six-way or horizontal facing). */
	public static final TagKey<Block> BARREL_TARGETS = TagKey.create(Registries.BLOCK, Locks.id("barrel_targets"));
}
