package ralderia.locks.common.enchantment;

/**
 * Every channel through which a Locks enchantment can reach an item.
 */
public enum AcquisitionSource
{
	/**
	 * Each id is spliced into the config keys, such as "Enchantments.Acquisition.<id>.Appearance
	 * Multiplier", so renaming one orphans the existing setting.
	 */
	ENCHANTING_TABLE("enchanting_table", true),
	RANDOM_LOOT("random_loot", true),
	VILLAGER_BOOKS("villager_books", false),
	WANDERING_TRADER_LOCKS("wandering_trader_locks", true),
	GENERATED_LOCKS("generated_locks", true);

	/** Stable id used in the config keys and in log messages. */
	public final String id;

	/** Whether this source makes a weighted pick that a multiplier can scale. */
	public final boolean weighted;

	AcquisitionSource(String id, boolean weighted)
	{
		this.id = id;
		this.weighted = weighted;
	}
}
