package ralderia.locks.common.worldgen;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Locale;

import net.minecraft.core.BlockPos;

/** Pure rules shared by every generation pass. */
public final class LockGenerationPolicy
{
	private LockGenerationPolicy() {}

	/** Why a container got no generated lock. The id is the snake_case constant name. */
	public enum Rejection
	{
		EXISTING_LOCK,
		CHANCE_FAILED,
		NO_GENERATED_LOOT,
		COMMIT_REJECTED,
		PERSISTENCE_FAILED,
		DISABLED_CATEGORY,
		UNSUPPORTED_GEOMETRY,
		NO_LOOT_TABLE,
		LOCK_TIER_UNAVAILABLE,
		NOT_DISCOVERED,
		UNSUPPORTED_TARGET,
		NON_CANONICAL_HALF,
		UNAVAILABLE_CHUNK;

		public final String id = this.name().toLowerCase(Locale.ROOT);
	}

	public enum TargetKind
	{
		CHEST,
		BARREL,
		DOOR
	}

	/** Remembers the anchors offered in one pass. */
	public static final class PassDeduplicator
	{
		private final LongSet seen = new LongOpenHashSet();

		/** True only the first time an anchor is offered. */
		public boolean first(final int x, final int y, final int z)
		{
			return this.seen.add(BlockPos.asLong(x, y, z));
		}
	}

	/** The configured chance for the kind. Doors are never generated. */
	public static double chance(final GenerationConfig.Settings settings, final TargetKind kind)
	{
		return switch(kind)
		{
			case CHEST -> settings.chests();
			case BARREL -> settings.barrels();
			case DOOR -> 0.0;
		};
	}

	/** A certain outcome (chance at most 0 or at least 1) draws nothing. */
	public static boolean consumesRoll(final double chance)
	{
		return chance > 0.0 && chance < 1.0;
	}

	public static boolean passes(final double chance, final double roll)
	{
		return roll < chance;
	}

	/** Whether this chest half owns its lock: a single or Lootr chest always, of a double chest the LEFT half. */
	public static boolean ownsChest(final boolean single, final boolean left, final boolean lootr)
	{
		return single || lootr || left;
	}

	/** The y of a door's lower half. */
	public static int doorLowerY(final boolean upper, final int y)
	{
		return upper ? y - 1 : y;
	}
}
