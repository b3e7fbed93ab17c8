package ralderia.locks.common.worldgen.locks;

import java.util.List;

/**
 * The expected value of a container's loot. unknownShare is the share of the picks that could not be
 * valued; the lists name what made the estimate uncertain.
 */
public record LootEstimate(Basis basis, double expectedValue, Completeness completeness, double unknownShare,
		List<String> unsupportedEntryTypes, List<String> missingReferences, boolean cyclic, List<String> assumedTypes)
{
	public enum Basis
	{
		LOOT_TABLE("loot_table"),
		/** The items already stored in the container. */
		CONTENTS("contents"),
		/** The table is not loaded on this server. */
		MISSING_TABLE("missing_table");

		public final String id;

		Basis(final String id)
		{
			this.id = id;
		}
	}
}
