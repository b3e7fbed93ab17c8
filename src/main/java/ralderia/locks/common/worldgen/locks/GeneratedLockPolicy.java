package ralderia.locks.common.worldgen.locks;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import ralderia.locks.common.worldgen.LockGenerationPolicy;

import net.minecraft.util.RandomSource;

/** Chooses the lock of a generated container from its loot estimate. Pure and generic over the lock type. */
public final class GeneratedLockPolicy
{
	private GeneratedLockPolicy() {}

	/** Where the value of the container comes from. */
	public enum ValueSource
	{
		LOOT_TABLE,
		CONTENTS,
		NONE
	}

	/** A lock for containers whose loot is worth at least minValue. */
	public record Tier<T>(double minValue, T lock)
	{
	}

	public record Weighted<T>(T lock, int weight)
	{
	}

	/** No lock with no rejection means the container is skipped on purpose. basis explains the choice. */
	public record Decision<T>(@Nullable T lock, @Nullable LockGenerationPolicy.Rejection rejection, String basis)
	{
		public boolean locks()
		{
			return this.lock != null;
		}
	}

	/**
	 * A loot-scaled config picks the tier of a complete estimate; an incomplete estimate, or no value at all, goes
	 * by unknownPolicy. Otherwise a weighted lock is drawn from the pool. Tiers are ordered by minValue.
	 */
	public static <T> Decision<T> select(final boolean lootScaled, final ValueSource source, @Nullable final LootEstimate estimate,
			final List<Tier<T>> tiers, final List<Weighted<T>> pool, final UnknownLootPolicy unknownPolicy, @Nullable final T unknownTier,
			final RandomSource rolls)
	{
		if(!lootScaled)
			return pick(pool, rolls, "a weighted random lock, as locks are not scaled by loot");
		if(source != ValueSource.NONE && estimate != null && estimate.completeness() == Completeness.COMPLETE)
			return tier(tiers, estimate.expectedValue());
		String unknown = source == ValueSource.NONE || estimate == null ? "there is no loot to value"
				: "the loot value is " + estimate.completeness().id();
		return switch(unknownPolicy)
		{
			case WEIGHTED_RANDOM_LOCK -> pick(pool, rolls, unknown + ", so a weighted random lock");
			case UNKNOWN_TIER -> unknownTier == null
					? new Decision<>(null, LockGenerationPolicy.Rejection.LOCK_TIER_UNAVAILABLE, unknown + ", and no unknown-loot lock is set")
					: new Decision<>(unknownTier, null, unknown + ", so the unknown-loot lock");
			case NO_LOCK -> new Decision<>(null, null, unknown + ", so it stays unlocked");
		};
	}

	private static <T> Decision<T> tier(final List<Tier<T>> tiers, final double value)
	{
		String shown = String.format(Locale.ROOT, "%.1f", value);
		if(tiers.isEmpty())
			return new Decision<>(null, LockGenerationPolicy.Rejection.LOCK_TIER_UNAVAILABLE, "no lock tiers are set");
		Tier<T> chosen = null;
		for(Tier<T> tier : tiers)
			if(tier.minValue() <= value)
				chosen = tier;
		return chosen == null ? new Decision<>(null, null, "loot value " + shown + " is below every tier")
				: new Decision<>(chosen.lock(), null, "loot value " + shown + " reaches the tier from " + chosen.minValue());
	}

	private static <T> Decision<T> pick(final List<Weighted<T>> pool, final RandomSource rolls, final String basis)
	{
		int total = 0;
		for(Weighted<T> entry : pool)
			total += entry.weight();
		if(total <= 0)
			return new Decision<>(null, LockGenerationPolicy.Rejection.LOCK_TIER_UNAVAILABLE, "the random lock pool is empty");
		int roll = rolls.nextInt(total);
		for(Weighted<T> entry : pool)
			if((roll -= entry.weight()) < 0)
				return new Decision<>(entry.lock(), null, basis);
		throw new IllegalStateException("weights changed during the draw");
	}
}
