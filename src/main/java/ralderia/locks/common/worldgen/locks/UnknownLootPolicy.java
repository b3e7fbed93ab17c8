package ralderia.locks.common.worldgen.locks;

/** What a loot-scaled config does with a container whose loot value cannot be fully estimated. */
public enum UnknownLootPolicy
{
	WEIGHTED_RANDOM_LOCK,
	/** The configured unknown-loot lock. */
	UNKNOWN_TIER,
	NO_LOCK
}
